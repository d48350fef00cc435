/*
 * Tests the offline screen Notnetwork: the phone number it shows, its retry button,
 * pull-to-refresh and dialling on tap. open can save a number in the phone_mode preferences before
 * starting the activity, so onCreate reads it. setOnline switches the shadow ConnectivityManager's
 * active network between the network present at construction and null. Toasts and started
 * activities are read back from Robolectric's shadows after each action.
 */
package my.com.belmezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NotnetworkTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    /**
     * Captured before any test sets it to null, so that setOnline(true) can restore the default
     * connected network.
     */
    private final NetworkInfo network = cm.getActiveNetworkInfo();

    private Notnetwork open(String savedNumber) {
        if (savedNumber != null) {
            // commit writes synchronously, so the value is stored before the activity is built.
            context.getSharedPreferences("phone_mode", Context.MODE_PRIVATE).edit()
                    .putString("phone_number", savedNumber).commit();
        }
        return Robolectric.buildActivity(Notnetwork.class).setup().get();
    }

    private void setOnline(boolean online) {
        shadowOf(cm).setActiveNetworkInfo(online ? network : null);
    }

    @Test
    public void showsSavedNumberElseCompanyNumber() {
        // Each case pairs a saved number with the expected text: none or a blank one shows
        // +60300000000, and a non-blank one shows as saved.
        String[][] cases = {{null, "+60300000000"}, {"  ", "+60300000000"}, {"+60312345678", "+60312345678"}};
        for (String[] c : cases) {
            TextView number = open(c[0]).findViewById(R.id.text_call);
            assertEquals(c[1], number.getText().toString());
        }
    }

    @Test
    public void retryToastsOfflineAndOpensMainOnline() {
        Notnetwork screen = open(null);
        // open ran with the network on; going offline only now checks the state at click time,
        // which must toast and start nothing.
        setOnline(false);
        screen.findViewById(R.id.button_rf).performClick();
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        setOnline(true);
        screen.findViewById(R.id.button_rf).performClick();
        assertOpensMain(screen);
    }

    @Test
    public void pullDownShowsIndicatorThenChecksNetworkAfterFiveSeconds() {
        Notnetwork screen = open(null);
        SwipeRefreshLayout swipe = screen.findViewById(R.id.swipe_container);
        setOnline(false);
        pull(swipe);
        assertTrue(swipe.isRefreshing());
        // idleFor advances the main looper's clock: nothing has run at 4.9 s, and by 5.0 s the
        // delayed check has toasted and cleared the indicator.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertNull(ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        assertFalse(swipe.isRefreshing());

        // The same pull while online makes the delayed check open MainActivity instead.
        setOnline(true);
        pull(swipe);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertOpensMain(screen);
    }

    private static void assertOpensMain(Notnetwork screen) {
        // getNextStartedActivity takes the intent off the queue, so each started activity is seen
        // once.
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    private static void pull(SwipeRefreshLayout swipe) {
        // Down at y 10 and up at y 400 is a 390-pixel drag, past the touch slop and past 64dp at
        // the default density, so the release starts a refresh.
        long t = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, 400, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, 400, 0));
    }

    @Test
    public void tappingNumberDialsShownNumber() {
        // The dial intent's data is expected to be "tel:" followed by the shown number.
        Notnetwork screen = open("+60312345678");
        screen.findViewById(R.id.text_call).performClick();
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+60312345678", dial.getDataString());
    }
}
