/*
 * Stand-in for Play services' WearableListenerService (Play services is not on these machines).
 * Once started it hears the messages sent to its node and every data item change.
 */
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class WearableListenerService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        DataLayer.register(this);
    }

    @Override
    public void onDestroy() {
        DataLayer.unregister(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(MessageEvent messageEvent) {
    }

    public void onDataChanged(DataEventBuffer dataEvents) {
    }
}
