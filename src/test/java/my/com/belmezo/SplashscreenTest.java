/*
 * Tests Splashscreen: the image it shows for each screen size and orientation, the launch counter
 * in belmezo_open_time and the base64 images saved in image_splash. It also checks switching on
 * rotation and moving on to MainActivity after its timer. shown polls the ImageView until a
 * resource or bitmap drawable appears. endTimers stops timer threads that are still running after
 * each test. png and shown are also used by GCMIntentServiceTest and Start.
 */
package my.com.belmezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashscreenTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void endTimers() throws InterruptedException {
        // An interrupted timer opens MainActivity at once, so none fires into a later test.
        for (Thread timer : Thread.getAllStackTraces().keySet()) {
            // Timer threads are recognised as instances of Splashscreen's nested or anonymous
            // classes, whose names start with "Splashscreen$".
            if (timer.getClass().getName().startsWith(Splashscreen.class.getName() + "$")) {
                timer.interrupt();
                // join waits for the interrupted thread to end, so its start of MainActivity
                // happens within this test.
                timer.join();
            }
        }
    }

    @Test
    public void launchOpensMainActivityAfterTimer() throws Exception {
        // follow waits for the timer, so the first screen is the finishing splash and the second
        // is the main page loading webUrl.
        List<Activity> screens = Start.follow();
        assertTrue(screens.get(0) instanceof Splashscreen && screens.get(0).isFinishing());
        WebView page = screens.get(1).findViewById(R.id.web_view);
        assertEquals(MainActivity.webUrl, shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void firstLaunchSavesCounterAndShowsBundledImageForScreen() throws Exception {
        // Each case is Robolectric qualifiers and the expected bundled drawable: normal portrait
        // gives msplash, landscape of either size gives tsplash, and large portrait gives
        // tvsplash.
        String[] cases = {"normal-port msplash728227", "normal-land tsplash728227",
                "large-land tsplash728227", "large-port tvsplash728227"};
        for (String c : cases) {
            RuntimeEnvironment.setQualifiers(c.split(" ")[0]);
            // Clearing the counter makes each launch a first one, which must then save "1".
            prefs("belmezo_open_time").edit().clear().commit();
            assertEquals(c, c.split(" ")[1], shown(launch().get()));
            assertEquals("1", prefs("belmezo_open_time").getString("belmezo_open_th", null));
        }
    }

    @Test
    public void laterLaunchShowsSavedImageElseBundledOne() throws Exception {
        // A saved counter of "1" makes these later launches, the only ones expected to use saved
        // images.
        prefs("belmezo_open_time").edit().putString("belmezo_open_th", "1").commit();
        // The third field is the N of the expected splash_N, seen as the image's pixel width: 1
        // for normal portrait, 2 for landscape, 3 for large portrait.
        String[] cases = {"normal-port msplash728227 1", "normal-land tsplash728227 2",
                "large-land tsplash728227 2", "large-port tvsplash728227 3"};
        for (String c : cases) {
            RuntimeEnvironment.setQualifiers(c.split(" ")[0]);
            // With image_splash empty the launch falls back to the bundled image; after saveImages
            // the next launch shows the saved one.
            prefs("image_splash").edit().clear().commit();
            assertEquals(c, c.split(" ")[1], shown(launch().get()));
            saveImages();
            assertEquals(c, "saved " + c.split(" ")[2], shown(launch().get()));
        }
    }

    @Test
    public void rotationSwitchesImageInPlace() throws Exception {
        RuntimeEnvironment.setQualifiers("normal-port");
        ActivityController<Splashscreen> first = launch();
        // "+land" changes only the orientation and keeps the other qualifiers.
        RuntimeEnvironment.setQualifiers("+land");
        // The same instance coming back means the activity handles the change without being
        // recreated, yet it must still switch to the landscape image.
        assertSame(first.get(), first.configurationChange().get());
        assertEquals("tsplash728227", shown(first.get()));

        saveImages();
        // The first launch above saved the counter, so this one counts as a later launch and,
        // rotated to large landscape, shows splash_2.
        RuntimeEnvironment.setQualifiers("large-port");
        ActivityController<Splashscreen> later = launch();
        RuntimeEnvironment.setQualifiers("+land");
        assertEquals("saved 2", shown(later.configurationChange().get()));
    }

    private ActivityController<Splashscreen> launch() {
        return Robolectric.buildActivity(Splashscreen.class).setup();
    }

    private SharedPreferences prefs(String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * A black RGB image one pixel high; its width is what tells the saved images apart.
     */
    static byte[] png(int width) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, 1, BufferedImage.TYPE_INT_RGB), "png", png);
        return png.toByteArray();
    }

    /** Saves as splash_N a base64 PNG N pixels wide. */
    private void saveImages() throws Exception {
        SharedPreferences.Editor editor = prefs("image_splash").edit();
        for (int n = 1; n <= 3; n++) {
            editor.putString("splash_" + n, Base64.getEncoder().encodeToString(png(n)));
        }
        editor.commit();
    }

    /** The bundled image's name, or "saved N" once Glide shows a saved image N pixels wide. */
    static String shown(Activity splash) throws InterruptedException {
        ImageView image = splash.findViewById(R.id.splash_screen);
        // Up to 100 rounds of idling the main looper and then sleeping 50 ms, about 5 seconds, so
        // that work posted to the main looper can run; gives null if nothing is shown by then.
        for (int i = 0; i < 100; i++, Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            Drawable drawable = image.getDrawable();
            // The resource id is checked first, so a drawable inflated from a resource reports its
            // name, and only a bitmap without one counts as saved.
            if (drawable != null && shadowOf(drawable).getCreatedFromResId() > 0) {
                return splash.getResources().getResourceEntryName(shadowOf(drawable).getCreatedFromResId());
            } else if (drawable instanceof BitmapDrawable) {
                return "saved " + ((BitmapDrawable) drawable).getBitmap().getWidth();
            }
        }
        return null;
    }
}
