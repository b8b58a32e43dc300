package com.lanvavik.watchfaces.common.wearable;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowInsets;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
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
public abstract class ConfigurableWatchFace extends WatchFace implements DataApi.DataListener {

    protected WearableAPIHelper mWearableAPIHelper;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private DataMap mPendingConfig;

    @Override
    public void onCreate() {
        super.onCreate();
        mWearableAPIHelper = new WearableAPIHelper(this, new WearableAPIHelper.WearableAPIHelperListener() {
            @Override
            public void onWearableAPIConnected(GoogleApiClient apiClient) {
                Wearable.DataApi.addListener(apiClient, ConfigurableWatchFace.this);
                ConfigWriteHelper.readConfig(mWearableAPIHelper, new ConfigWriteHelper.ConfigCallback() {
                    @Override
                    public void onConfig(DataMap config) {
                        deliverConfig(config);
                    }
                });
            }

            @Override
            public void onWearableAPIConnectionSuspended(int cause) {
            }

            @Override
            public void onWearableAPIConnectionFailed(ConnectionResult connectionResult) {
            }
        });
    }

    @Override
    public void onDestroy() {
        Wearable.DataApi.removeListener(mWearableAPIHelper.getGoogleApiClient(), this);
        mWearableAPIHelper.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        for (DataEvent event : dataEvents) {
            if (event.getType() == DataEvent.TYPE_CHANGED
                    && ConfigWriteHelper.CONFIG_PATH.equals(event.getDataItem().getUri().getPath())) {
                deliverConfig(DataMapItem.fromDataItem(event.getDataItem()).getDataMap());
            }
        }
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

    private void deliverConfig(DataMap config) {
        if (isLayoutComplete()) {
            onWatchFaceConfigChanged(config);
        } else {
            mPendingConfig = config;
        }
    }
}
