/*
 * Companion-side settings screen for the Runway watch face. It hosts a RunwayConfigFragment that
 * holds the two measurement radio buttons, and it shows a preview image for the chosen index.
 * Changes flow outward when the fragment calls updateConfigurations and updatePreview. Stored
 * settings flow inward through onConfigurationChanged, which sets the fragment's radio buttons and
 * the preview. Index 0 selects the Fahrenheit preview image and index 1 the Celsius one.
 */
package com.lanvavik.watchfaces.smart.watchfacerunway;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.wearable.DataMap;
import com.lanvavik.watchfaces.common.companion.config.CompanionConfigActivity;
import com.lanvavik.watchfaces.smart.R;
import com.lanvavik.watchfaces.smart.common.Constants;

public class RunwayConfigActivity extends CompanionConfigActivity {
    /**
     * Tag under which the fragment is added, and under which it is looked up again both after
     * recreation and when configuration arrives.
     */
    private static final String CONFIG_FRAGMENT_TAG = "config";

    private RunwayConfigFragment mConfigFragment;
    private View mPreviewBackground;
    private ImageView mPreviewImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_runway_config);
        setTitle(getString(R.string.runway_config_title));

        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mPreviewBackground = findViewById(R.id.runway_config_layout_preview);
        mPreviewImage = (ImageView) findViewById(R.id.runway_config_imageview_preview);

        // After a recreation the restored fragment is kept; a new one is added only the first time.
        mConfigFragment = (RunwayConfigFragment) getFragmentManager().findFragmentByTag(CONFIG_FRAGMENT_TAG);
        if (mConfigFragment == null) {
            mConfigFragment = new RunwayConfigFragment();
            mConfigFragment.setArguments(getIntent().getExtras());

            getFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, mConfigFragment, CONFIG_FRAGMENT_TAG)
                    .commit();
        }

        // Shows the index-0 preview until stored configuration replaces it through
        // onConfigurationChanged.
        updatePreview(0);
    }

    @Override
    public boolean onNavigateUp() {
        // Pops one back-stack entry if there is any and restores the main title; with an empty
        // back stack the activity closes instead.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();

            setTitle(getString(R.string.runway_config_title));
        } else {
            finish();
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Runs after the default back handling, so the main title is reset once a back-stack entry
        // has been popped.
        setTitle(getString(R.string.runway_config_title));
    }

    @Override
    public void onConfigurationChanged(DataMap configDataMap) {
        if (configDataMap != null) {
            Fragment fragment = getFragmentManager().findFragmentByTag(CONFIG_FRAGMENT_TAG);

            if (fragment != null && fragment instanceof RunwayConfigFragment) {
                RunwayConfigFragment configFragment = (RunwayConfigFragment) fragment;

                // A DataMap without the measurement key yields the default index.
                int measurementIndex = configDataMap.getInt(Constants.Runway.PREF_MEASUREMENT, Constants.Runway.DEFAULT_MEASUREMENT);
                configFragment.updateMeasurementItem(measurementIndex);

                updatePreview(measurementIndex);
            }
        }
    }

    protected void updatePreview(int index) {
        switch (index) {
            case 0:
                mPreviewImage.setImageResource(R.drawable.weather_runway_preview_fahrenheit);
                break;
            case 1:
                mPreviewImage.setImageResource(R.drawable.weather_runway_preview_celsius);
                break;
            // Any index other than 0 or 1 leaves the current preview image unchanged.
            default:
                break;
        }
    }

    /**
     * Called by the fragment: it wraps one int setting in a new DataMap and sends it through the
     * base class's pushConfigurationChange.
     */
    protected void updateConfigurations(String key, int value) {
        DataMap dataMap = new DataMap();
        dataMap.putInt(key, value);

        pushConfigurationChange(dataMap);
    }
}
