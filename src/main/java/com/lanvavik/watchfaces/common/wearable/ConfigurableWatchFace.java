package com.lanvavik.watchfaces.common.wearable;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowInsets;

import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Wearable;
import com.lanvavik.clockwise.common.WatchShape;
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

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private DataApi.DataListener mConfigListener;
    private DataMap mPendingConfig;

    @Override
    public void onCreate() {
        super.onCreate();
        mWearableAPIHelper = new WearableAPIHelper(this, null);
        mConfigListener = ConfigWriteHelper.listenForConfig(mWearableAPIHelper, new ConfigWriteHelper.ConfigCallback() {
            @Override
            public void onConfig(DataMap config) {
                if (isLayoutComplete()) {
                    onWatchFaceConfigChanged(config);
                } else {
                    mPendingConfig = config;
                }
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

    @Override
    protected void onLayout(WatchShape shape, Rect screenBounds, WindowInsets screenInsets) {
        super.onLayout(shape, screenBounds, screenInsets);
        // Posted, so that a config waiting for the layout arrives after the subclass's layout.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPendingConfig != null) {
                    DataMap config = mPendingConfig;
                    mPendingConfig = null;
                    onWatchFaceConfigChanged(config);
                }
            }
        });
    }
}
