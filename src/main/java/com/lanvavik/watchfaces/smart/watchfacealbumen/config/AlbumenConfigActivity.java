/*
 * Creates a WearableAPIHelper in onCreate and inflates the config layout. Each time the view
 * reports a choice, it pushes the key and boolean through ConfigWriteHelper and closes only when
 * asked to.
 */
package com.lanvavik.watchfaces.smart.watchfacealbumen.config;

import android.app.Activity;
import android.os.Bundle;

import com.lanvavik.watchfaces.common.WearableAPIHelper;
import com.lanvavik.watchfaces.common.wearable.config.ConfigWriteHelper;
import com.lanvavik.watchfaces.common.wearable.config.legacy.WearableConfigListener;
import com.lanvavik.watchfaces.smart.R;

/**
 * Albumen's settings on the watch: hosts AlbumenConfigView and stores what it chooses.
 */
public class AlbumenConfigActivity extends Activity implements WearableConfigListener {

    private WearableAPIHelper mWearableAPIHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWearableAPIHelper = new WearableAPIHelper(this, null);
        setContentView(R.layout.watchfacealbumen_config);
    }

    @Override
    protected void onDestroy() {
        // The helper lives only as long as the activity and is released before super.onDestroy.
        mWearableAPIHelper.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onConfigCompleted(String key, boolean value, boolean finish) {
        ConfigWriteHelper.pushLegacyConfig(this, mWearableAPIHelper, key, value);
        // The caller decides whether a choice ends the screen; false keeps it open for more
        // toggles.
        if (finish) {
            finish();
        }
    }
}
