/*
 * Hosts the Versus watch-face settings screen: a preview image on a background colour above a
 * fragment container holding VersusConfigFragment, with VersusConfigThemeFragment layered over it
 * on demand. Incoming configuration DataMaps are unpacked here and handed to the settings fragment
 * and the preview. The fragments call back into updateConfigurations, updateCurrentTheme,
 * updatePreview and showThemeFragment to send changes and keep both views in step. The main title
 * is restored after back or up navigation, since the theme fragment sets its own title while
 * shown.
 */
package com.lanvavik.watchfaces.smart.watchfaceversus;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.wearable.DataMap;
import com.lanvavik.watchfaces.common.companion.config.CompanionConfigActivity;
import com.lanvavik.watchfaces.smart.R;
import com.lanvavik.watchfaces.smart.common.Constants;

public class VersusConfigActivity extends CompanionConfigActivity {
    /**
     * Tag used to find the settings fragment again after recreation and from the callbacks below.
     */
    private static final String CONFIG_FRAGMENT_TAG = "config";
    private ImageView mPreviewImage;
    private VersusConfigFragment mConfigFragment;
    private View mPreviewBackground;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_versus_config);
        setTitle(getString(R.string.versus_config_title));

        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mPreviewBackground = findViewById(R.id.versus_config_layout_preview);
        mPreviewImage = (ImageView)findViewById(R.id.versus_config_imageview_preview);

        // After a recreation the restored fragment is kept; a new one is added only the first time.
        mConfigFragment = (VersusConfigFragment) getFragmentManager().findFragmentByTag(CONFIG_FRAGMENT_TAG);
        if (mConfigFragment == null) {
            mConfigFragment = new VersusConfigFragment();
            mConfigFragment.setArguments(getIntent().getExtras());
            getFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, mConfigFragment, CONFIG_FRAGMENT_TAG)
                    .commit();
        }

        // Until a configuration arrives, the preview shows the first enum constant, BERRY.
        VersusTheme theme = VersusTheme.values()[0];
        updatePreview(theme);
    }

    @Override
    public boolean onNavigateUp() {
        // A back-stack entry means the theme fragment is showing, so popping it brings back the
        // settings list; otherwise up leaves the screen.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
            setTitle(getString(R.string.versus_config_title));
        } else {
            finish();
        }

        // Returning true marks the up navigation as handled.
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The theme fragment sets its own title, so the main title is put back after a back press
        // pops it.
        setTitle(getString(R.string.versus_config_title));
    }

    @Override
    public void onConfigurationChanged(final DataMap configDataMap) {
        // Keys missing from the map fall back to the defaults in Constants.Versus. A null map or a
        // missing settings fragment leaves both the rows and the preview unchanged.
        if (configDataMap != null) {
            Fragment fragment = getFragmentManager().findFragmentByTag(CONFIG_FRAGMENT_TAG);
            if (fragment != null && fragment instanceof VersusConfigFragment) {
                VersusConfigFragment configFragment = (VersusConfigFragment)fragment;

                int goal = configDataMap.getInt(Constants.Versus.PREF_STEP_GOAL, Constants.Versus.DEFAULT_STEP_GOAL);
                configFragment.updateGoal(goal);

                int compareDayIndex = configDataMap.getInt(Constants.Versus.PREF_COMPARE_DAY, Constants.Versus.DEFAULT_COMPARE_DAY);
                configFragment.updateCompareDay(compareDayIndex);

                int currentThemeIndex = configDataMap.getInt(Constants.Versus.PREF_COLOR_THEME, Constants.Versus.DEFAULT_COLOR_THEME);
                // The stored theme value is an enum ordinal, so index 2 picks AVOCADO.
                VersusTheme theme = VersusTheme.values()[currentThemeIndex];
                configFragment.updateTheme(theme);
                updatePreview(theme);
            }
        }
    }

    protected void updatePreview(VersusTheme newTheme) {
        mPreviewImage.setImageResource(newTheme.previewId);
        mPreviewBackground.setBackgroundColor(newTheme.secondaryColor);
    }

    protected void updateConfigurations(String key, int value) {
        // Each change sends a DataMap holding just one key, for example PREF_STEP_GOAL mapped to
        // 8000, through the inherited pushConfigurationChange, and then confirms it with a toast.
        DataMap dataMap = new DataMap();
        dataMap.putInt(key, value);
        pushConfigurationChange(dataMap);
        Toast.makeText(getApplicationContext(), R.string.versus_config_updated_message, Toast.LENGTH_SHORT).show();
    }

    protected void updateCurrentTheme(VersusTheme newTheme) {
        // Only the settings row is updated here; the preview is changed separately through
        // updatePreview.
        Fragment fragment = getFragmentManager().findFragmentByTag(CONFIG_FRAGMENT_TAG);
        if (fragment != null && fragment instanceof VersusConfigFragment) {
            VersusConfigFragment configFragment = (VersusConfigFragment)fragment;
            configFragment.updateTheme(newTheme);
        }
    }

    protected void showThemeFragment(int themeIndex) {
        VersusConfigThemeFragment themeFragment = new VersusConfigThemeFragment();
        Bundle args = new Bundle();
        args.putInt(VersusConfigThemeFragment.CURRENT_THEME_EXTRA, themeIndex);
        themeFragment.setArguments(args);

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.animator.fragment_in,
                                        R.animator.fragment_out,
                                        R.animator.fragment_pop_in,
                                        R.animator.fragment_pop_out);
        transaction.add(R.id.fragment_container, themeFragment);
        // Adding over a hidden settings fragment, instead of replacing it, keeps that fragment's
        // views and field values. The back-stack entry lets back or up undo both steps together.
        transaction.hide(mConfigFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }
}
