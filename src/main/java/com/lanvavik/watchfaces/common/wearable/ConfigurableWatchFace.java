package com.lanvavik.watchfaces.common.wearable;

import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Wearable;
import com.lanvavik.clockwise.wearable.WatchFace;
import com.lanvavik.watchfaces.common.WearableAPIHelper;
import com.lanvavik.watchfaces.common.wearable.config.ConfigWriteHelper;

/**
 * A watch face with settings in the data layer. The whole settings map is delivered to
 * onWatchFaceConfigChanged once connected and after every change, from either side; never before
 * the face's layout is done.
 */
public abstract class ConfigurableWatchFace extends WatchFace {

    protected WearableAPIHelper mWearableAPIHelper;

    private DataApi.DataListener mConfigListener;

    @Override
    public void onCreate() {
        super.onCreate();
        mWearableAPIHelper = new WearableAPIHelper(this, null);
        mConfigListener = ConfigWriteHelper.listenForConfig(mWearableAPIHelper, new ConfigWriteHelper.ConfigCallback() {
            @Override
            public void onConfig(final DataMap config) {
                runWhenLaidOut(new Runnable() {
                    @Override
                    public void run() {
                        onWatchFaceConfigChanged(config);
                    }
                });
            }
        });
    }

    @Override
    public void onDestroy() {
        Wearable.DataApi.removeListener(mWearableAPIHelper.getGoogleApiClient(), mConfigListener);
        mWearableAPIHelper.onDestroy();
        super.onDestroy();
    }

    public void onWatchFaceConfigChanged(DataMap config) {
    }
}
