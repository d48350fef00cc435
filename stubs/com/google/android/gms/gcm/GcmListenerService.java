/*
 * Stand-in for Play services' GcmListenerService, which no registry here serves. It is started
 * with an intent whose extras are the message's payload, as GCM's receiver starts it, and hands
 * the payload to onMessageReceived on a worker thread.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    public abstract void onMessageReceived(String from, Bundle data);

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        new Thread() {
            public void run() {
                Bundle data = intent.getExtras();
                String from = null;
                if (data != null) {
                    from = data.getString("from");
                    data.remove("from");
                }
                onMessageReceived(from, data);
                stopSelf(startId);
            }
        }.start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
