/*
 * Tests what GCMIntentService does with a GCM message. deliver builds a RECEIVE intent from
 * key/value pairs and starts the service with it. It then polls the shadow NotificationManager
 * until a notification whose text equals the first value appears. tappedUrl replays that
 * notification's tap intent on MainActivity and reads the page it loads. The posted and service
 * fields are made anew for each test instance, so notifications and the service are shared only
 * between the deliver calls of one test.
 */
package my.com.belmezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {

    /**
     * Shadow of the application's NotificationManager; its record of posted notifications is what
     * deliver polls and what the tests count and look up by id.
     */
    private final ShadowNotificationManager posted = shadowOf((NotificationManager)
            RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    /**
     * One created service per test, reused by every deliver call in that test, each call being a
     * new start command.
     */
    private final ServiceController<GCMIntentService> service = Robolectric.buildService(GCMIntentService.class).create();

    /** Delivers a message as GCM does and returns the notification that shows its msg_data. */
    private Notification deliver(String... payload) throws InterruptedException {
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "sender");
        // payload alternates key and value, so it needs an even length; payload[1] is the text
        // searched for, so the first pair must be msg_data.
        for (int i = 0; i < payload.length; i += 2) {
            message.putExtra(payload[i], payload[i + 1]);
        }
        // The notification may be posted after this call returns, hence the polling below.
        service.withIntent(message).startCommand(0, 1);
        // Up to 250 rounds with a 20 ms sleep after each, about 5 seconds; after that it gives
        // null, and a test that uses that null fails.
        for (int i = 0; i < 250; i++, Thread.sleep(20)) {
            for (Notification n : posted.getAllNotifications()) {
                // Matched by text rather than id, since a later message can reuse an id and
                // replace an earlier notification.
                if (payload[1].equals(n.extras.getString(Notification.EXTRA_TEXT))) {
                    return n;
                }
            }
        }
        return null;
    }

    private static String tappedUrl(Notification n) {
        // The intent saved inside the notification's PendingIntent; it must target MainActivity.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // Starting MainActivity with that intent replays a tap; the network must be connected, or
        // onCreate finishes before setting the layout and web_view is missing.
        WebView page = Robolectric.buildActivity(MainActivity.class, tap).setup().get().findViewById(R.id.web_view);
        return shadowOf(page).getLastLoadedUrl();
    }

    @Test
    public void messagePostsNotificationThatOpensItsPage() throws Exception {
        // msg_id "7" is expected to become the notification id, checked by getNotification(7).
        Notification n = deliver("msg_data", "Sale today", "url_link", "http://localhost/sale", "msg_id", "7");
        assertEquals(n, posted.getNotification(7));
        // The title is expected to be "Belmezo" whatever the payload holds.
        assertEquals("Belmezo", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("http://localhost/sale", tappedUrl(n));
        // With no picture in the payload, no style template is expected.
        assertNull(n.extras.getString(Notification.EXTRA_TEMPLATE));
    }

    @Test
    public void blankLinkOpensWebUrlAndMissingIdReplacesLast() throws Exception {
        deliver("msg_data", "first", "msg_id", "3");
        // This message has no msg_id, a blank url_link and an empty picture; it is expected to
        // replace the first notification under id 3, open webUrl and carry no big picture.
        Notification n = deliver("msg_data", "second", "url_link", " ", "picture", "");
        assertEquals(1, posted.size());
        assertEquals(n, posted.getNotification(3));
        assertEquals(MainActivity.webUrl, tappedUrl(n));
        assertNull(n.extras.getString(Notification.EXTRA_TEMPLATE));
    }

    @Test
    public void pictureIsFetchedAndShownBig() throws Exception {
        byte[] png = SplashscreenTest.png(4);
        // Port 0 lets the system pick a free port, which is read back to build the url.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/p.png", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/p.png";
        Notification n = deliver("msg_data", "picture", "picture", url, "msg_id", "1");
        // Once the server is stopped the same url is unreachable, so the second message must still
        // post, only without a big picture.
        server.stop(0);
        assertEquals(Notification.BigPictureStyle.class.getName(), n.extras.getString(Notification.EXTRA_TEMPLATE));
        assertNotNull(n.extras.get(Notification.EXTRA_PICTURE));

        n = deliver("msg_data", "unreachable", "picture", url, "msg_id", "2");
        assertNull(n.extras.getString(Notification.EXTRA_TEMPLATE));
    }
}
