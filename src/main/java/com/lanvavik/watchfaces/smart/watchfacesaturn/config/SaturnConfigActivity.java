/*
 * Shows the Saturn face's light-theme toggle and its current step goal, and sends changes as
 * DataMaps through the inherited pushConfigurationChange. Toggling the theme sends
 * PREF_LIGHT_THEME at once. Tapping the goal row opens SaturnConfigStepGoalActivity with the
 * current goal, and PREF_GOAL is sent when a goal comes back. mLastGoalSetting and
 * mLastLightThemeSetting hold the latest values until the stub has inflated the views.
 * updateGoalView and updateThemeSelectionView write the field and, once the view exists, the view
 * as well.
 */
package com.lanvavik.watchfaces.smart.watchfacesaturn.config;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.wearable.view.WatchViewStub;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.android.gms.wearable.DataMap;
import com.lanvavik.watchfaces.common.wearable.config.WearableConfigActivity;
import com.lanvavik.watchfaces.common.wearable.widget.ConfigToggleView;
import com.lanvavik.watchfaces.smart.R;
import com.lanvavik.watchfaces.smart.common.Constants;

/**
 * The activity to control Saturn Watch Face configuration.
 */
public class SaturnConfigActivity extends WearableConfigActivity {

    /*
     * Statics
     */
    protected static final String STEP_GOAL_EXTRA_KEY = "step_goal_extra_key";
    /**
     * Extra key under which the goal picker returns the chosen goal as a String.
     */
    protected static final String STEP_GOAL_UPDATED = "step_goal_updated";
    /**
     * Result code the goal picker returns when its custom entry was chosen; this activity then
     * finishes too.
     */
    protected static final int CUSTOM_STEP_GOAL = 1;

    /**
     * Lets onActivityResult recognise results that come from the goal picker.
     */
    private static final int STEP_GOAL_REQUEST_CODE = 42;

    /*
     * Member Variables
     */
    private int mLastGoalSetting = Constants.Saturn.DEFAULT_GOAL;
    /**
     * Cached so values that arrive before inflation can be applied in onLayoutInflated.
     */
    private boolean mLastLightThemeSetting = false;

    /**
     * Both views are null until the stub inflates, and the update methods skip them while they are
     * null.
     */
    private ConfigToggleView mThemeControl = null;
    private TextView mGoalControl = null;

    /*
     * Overridden Methods
     */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.watchfacesaturn_config);

        final WatchViewStub stub = (WatchViewStub) findViewById(R.id.watchfacesaturn_config_stub);
        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(WatchViewStub stub) {

                /*
                 * Setup title
                 */
                ((TextView) findViewById(R.id.watchfacesaturn_config_textview_title))
                        .setText(getString(R.string.saturn_config_title));

                mThemeControl = (ConfigToggleView) findViewById(
                        R.id.watchfacesaturn_config_configtoggleview);
                mThemeControl.setName(getString(R.string.saturn_config_toggle_name));
                mThemeControl.setStates(getString(R.string.saturn_config_toggle_on),
                        getString(R.string.saturn_config_toggle_off));

                mGoalControl = (TextView) findViewById(R.id.watchfacesaturn_config_textview_step_goal_current);

                // Applies values that onConfigurationChanged may have stored before the views
                // existed.
                updateThemeSelectionView(mLastLightThemeSetting);
                updateGoalView(mLastGoalSetting);

                // The listener is attached after the initial setChecked above, so that call runs
                // before any listener exists.
                mThemeControl.setOnCheckChangedListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        final DataMap dataMap = new DataMap();
                        dataMap.putBoolean(Constants.Saturn.PREF_LIGHT_THEME, isChecked);
                        pushConfigurationChange(dataMap);
                    }
                });

                /*
                 * Setup clicking on StepGoal button.
                 */
                final View stepGoalContainer = findViewById(
                        R.id.watchfacesaturn_config_layout_step_goal_container);
                stepGoalContainer.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        final Intent goalSelectionIntent =
                                new Intent(SaturnConfigActivity.this,
                                        SaturnConfigStepGoalActivity.class);
                        // Passes the current goal so the picker can scroll to it.
                        goalSelectionIntent.putExtra(STEP_GOAL_EXTRA_KEY, mLastGoalSetting);
                        startActivityForResult(goalSelectionIntent, STEP_GOAL_REQUEST_CODE);
                    }
                });
            }
        });
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == STEP_GOAL_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null
                && data.hasExtra(STEP_GOAL_UPDATED)) {
            // The goal comes back as text and is parsed here. For example, "5000" gives 5000,
            // while text that is not a number leaves DEFAULT_GOAL.
            final String newGoal = data.getStringExtra(STEP_GOAL_UPDATED);
            int goal = Constants.Saturn.DEFAULT_GOAL;

            try {
                goal = Integer.parseInt(newGoal);
            } catch (NumberFormatException ignore) {
                // Return default.
            }

            final DataMap dataMap = new DataMap();
            dataMap.putInt(Constants.Saturn.PREF_GOAL, goal);
            pushConfigurationChange(dataMap);

            updateGoalView(goal);
        } else if (requestCode == STEP_GOAL_REQUEST_CODE && resultCode == CUSTOM_STEP_GOAL) {
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(final DataMap configDataMap) {
        // Missing keys fall back to the Saturn defaults.
        final int goal = configDataMap.getInt(Constants.Saturn.PREF_GOAL, Constants.Saturn.DEFAULT_GOAL);
        final boolean lightThemeSetting = configDataMap.getBoolean(
                Constants.Saturn.PREF_LIGHT_THEME, Constants.Saturn.DEFAULT_LIGHT_THEME);

        updateGoalView(goal);
        updateThemeSelectionView(lightThemeSetting);
    }

    /*
     * Private
     */
    private void updateGoalView(int newGoal) {
        mLastGoalSetting = newGoal;

        if (mGoalControl != null) {
            // The view shows the plain integer, e.g. 10000 as "10000".
            mGoalControl.setText(String.format("%d", newGoal));
        }
    }

    private void updateThemeSelectionView(boolean newSelectionState) {
        mLastLightThemeSetting = newSelectionState;

        if (mThemeControl != null) {
            mThemeControl.setChecked(newSelectionState);
        }
    }
}
