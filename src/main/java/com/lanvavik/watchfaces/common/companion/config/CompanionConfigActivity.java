package com.lanvavik.watchfaces.common.companion.config;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Wearable;
import com.lanvavik.watchfaces.common.WearableAPIHelper;
import com.lanvavik.watchfaces.common.wearable.config.ConfigWriteHelper;

/**
 * A settings screen for the watch faces: once connected to the data layer it hands the faces'
 * whole settings to onConfigurationChanged, and again after every change from either side;
 * pushConfigurationChange merges keys into them, which the face hears.
 */
public abstract class CompanionConfigActivity extends Activity {

    private WearableAPIHelper mWearableAPIHelper;
    private DataApi.DataListener mConfigListener;

    public abstract void onConfigurationChanged(DataMap configDataMap);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWearableAPIHelper = new WearableAPIHelper(this, null);
        mConfigListener = ConfigWriteHelper.listenForConfig(mWearableAPIHelper, new ConfigWriteHelper.ConfigCallback() {
            @Override
            public void onConfig(DataMap config) {
                onConfigurationChanged(config);
            }
        });
    }

    @Override
    protected void onDestroy() {
        Wearable.DataApi.removeListener(mWearableAPIHelper.getGoogleApiClient(), mConfigListener);
        mWearableAPIHelper.onDestroy();
        super.onDestroy();
    }

    protected void pushConfigurationChange(DataMap changes) {
        ConfigWriteHelper.pushConfig(this, changes, mWearableAPIHelper);
    }
}
