/*
 * Runs the app from its launch intent and prints, for each screen it reaches, what that screen
 * shows. For the splash this is its image, for MainActivity the loaded url or "no network", and
 * for any other screen the text of text_call. The offline property clears the active network
 * first. follow walks the chain of started activities and also serves SplashscreenTest.
 */
package my.com.belmezo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the launcher does and prints what each screen that it opens shows.
 * Run: mvn -q test -Dtest=Start (with -Doffline=true for a run without network).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // Boolean.getBoolean reads the system property "offline" and is true only when it equals
        // "true", ignoring case.
        if (Boolean.getBoolean("offline")) {
            shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        }
        for (Activity screen : follow()) {
            String shows;
            if (screen instanceof Splashscreen) {
                shows = SplashscreenTest.shown(screen);
            } else if (screen instanceof MainActivity) {
                WebView page = screen.findViewById(R.id.web_view);
                // Offline, MainActivity finishes before setting its layout, so web_view is null.
                shows = page == null ? "no network" : shadowOf(page).getLastLoadedUrl();
            } else {
                // Any other screen must have a TextView with id text_call, or this cast or call
                // fails.
                shows = ((TextView) screen.findViewById(R.id.text_call)).getText().toString();
            }
            System.out.println(screen.getClass().getSimpleName() + ": " + shows);
        }
    }

    /** The screens that the launch intent opens one after another, waiting out the splash's timer. */
    static List<Activity> follow() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        List<Activity> screens = new ArrayList<>();
        // Ends once a screen has started no further activity.
        while (intent != null) {
            // Needs an explicit component, since the class is loaded by name.
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup().get();
            screens.add(screen);
            // The intent the screen started during setup, such as MainActivity opening Notnetwork
            // when offline.
            intent = shadowOf(screen).getNextStartedActivity();
            // Only the splash is waited on: up to 150 checks 50 ms apart, about 7.5 seconds, for
            // its timer thread to start the next screen.
            for (int i = 0; intent == null && screen instanceof Splashscreen && i < 150; i++) {
                Thread.sleep(50);
                intent = shadowOf(screen).getNextStartedActivity();
            }
        }
        return screens;
    }
}
