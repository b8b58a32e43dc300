package com.lanvavik.watchfaces.common.companion.config;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;
import com.lanvavik.watchfaces.common.WearableAPIHelper;
import com.lanvavik.watchfaces.common.wearable.config.ConfigWriteHelper;

/**
 * A settings screen for the watch faces: once connected to the data layer it hands the faces'
 * whole settings to onConfigurationChanged, and again after every change from either side;
 * pushConfigurationChange merges keys into them, which the face hears.
 */
public abstract class CompanionConfigActivity extends Activity implements DataApi.DataListener {

    private WearableAPIHelper mWearableAPIHelper;

    public abstract void onConfigurationChanged(DataMap configDataMap);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWearableAPIHelper = new WearableAPIHelper(this, new WearableAPIHelper.WearableAPIHelperListener() {
            @Override
            public void onWearableAPIConnected(GoogleApiClient apiClient) {
                Wearable.DataApi.addListener(apiClient, CompanionConfigActivity.this);
                ConfigWriteHelper.readConfig(mWearableAPIHelper, new ConfigWriteHelper.ConfigCallback() {
                    @Override
                    public void onConfig(DataMap config) {
                        onConfigurationChanged(config);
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
    protected void onDestroy() {
        Wearable.DataApi.removeListener(mWearableAPIHelper.getGoogleApiClient(), this);
        mWearableAPIHelper.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        for (DataEvent event : dataEvents) {
            if (event.getType() == DataEvent.TYPE_CHANGED
                    && ConfigWriteHelper.CONFIG_PATH.equals(event.getDataItem().getUri().getPath())) {
                onConfigurationChanged(DataMapItem.fromDataItem(event.getDataItem()).getDataMap());
            }
        }
    }

    protected void pushConfigurationChange(DataMap changes) {
        ConfigWriteHelper.pushConfig(this, changes, mWearableAPIHelper);
    }
}
