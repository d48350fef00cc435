/*
 * Receives Google Cloud Messaging pushes and turns each one into a system notification that opens
 * MainActivity when tapped. onMessageReceived pulls the text, link, id and picture address out of
 * the message bundle. It turns a missing picture into the marker "0" and passes everything to
 * sendNotification. sendNotification puts the link, or MainActivity.webUrl as a fallback, into the
 * tap intent. It adds a big-picture style only when getBitmapFromURL returns a decoded image.
 */
package my.com.belmezo;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GCMIntentService extends GcmListenerService {

    /**
     * Kept between messages handled by the same service instance. For example, msg_id "7" followed
     * by a message without msg_id posts both as id 7, so the second notification replaces the
     * first.
     */
    int NOTIFICATION_ID =0;
    Intent intent_msgNotification;
    NotificationManager mNotificationManager;
    PendingIntent pendingIntent;
    Bitmap bitmapImg;
    String pic;


    @Override
    public void onMessageReceived(String from, Bundle data) {
        if (data != null) {
            String msg_Data = data.getString("msg_data");
            String url_link = data.getString("url_link");
            String msg_ID = data.getString("msg_id");
            String picture = data.getString("picture");
            if (msg_ID != null) {
                // A non-numeric msg_id throws NumberFormatException here, so no notification is
                // posted for that message.
                NOTIFICATION_ID = Integer.parseInt(msg_ID);
            }
            // Null and empty pictures both become "0", the value sendNotification treats as having
            // no picture.
            if(picture!=null){

                if(picture.equals("")){
                    pic="0";
                }
                else{
                    pic=picture;
                }

            }
            else{
                pic="0";
            }
            sendNotification(msg_Data, url_link, NOTIFICATION_ID,pic);

        }
    }
    private void sendNotification(String msg, String url,int notificationID, String picture) {

        // Timings in ms: start at once, vibrate 100, pause 200, vibrate 300.
        long[] pattern = { 0, 100, 200, 300 };

        mNotificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);

       intent_msgNotification = new Intent(this, MainActivity.class);
       intent_msgNotification.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

       // A missing or whitespace-only link makes the tap open MainActivity.webUrl instead.
       if (url == null || url.trim().equals("") || url.trim().isEmpty()) {
           url =  MainActivity.webUrl;
       }
       Log.i("..................url: ", url);
       intent_msgNotification.putExtra("url", url);

       // The notification id is also the request code, so messages with different ids keep
       // separate PendingIntents, each with its own url extra. When an id repeats,
       // FLAG_UPDATE_CURRENT overwrites the earlier extra.
       pendingIntent = PendingIntent.getActivity(this, notificationID,
               intent_msgNotification, PendingIntent.FLAG_UPDATE_CURRENT);



        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(msg)
                .setAutoCancel(true)
                .setVibrate(pattern)
                .setSound(
                        RingtoneManager
                                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        if (!picture.equals("0")) {
            // When the download fails this is null, and the notification is posted without the
            // big-picture style.
            bitmapImg = getBitmapFromURL(picture);
            if (bitmapImg != null) {
                mBuilder.setStyle(
                        new NotificationCompat.BigPictureStyle()
                                .bigPicture(bitmapImg)
                                .setSummaryText(msg)
                );
            }
        }

     mBuilder.setContentIntent(pendingIntent);

       mNotificationManager.notify(notificationID,
               mBuilder.build());
    }
    /**
     * Returns null when an IOException occurs. The stream is closed and the connection
     * disconnected once the picture is read.
     */
    public Bitmap getBitmapFromURL(String strURL) {
        Bitmap bitmap;
        try {
            // A malformed address raises MalformedURLException, which is an IOException, so it
            // also ends in null.
            URL url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            // decodeStream returns null for data it cannot decode as an image, and the caller
            // handles that like a failed download.
            bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();

        } catch (IOException e) {
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }

}
