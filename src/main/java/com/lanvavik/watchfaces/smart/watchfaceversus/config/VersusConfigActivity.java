/*
 * Top-level settings screen for three values: step goal, compare day and color theme. The current
 * values come in through onConfigurationChanged, which sets a flag and rebuilds the list so the
 * rows show values and icons. Tapping a row starts a sub-screen for result, passing the current
 * value. onActivityResult stores the returned value, pushes a DataMap holding only that one key
 * through pushConfigurationChange, and rebuilds the list scrolled back to the tapped row. When the
 * step-goal screen returns the custom-goal result code, this screen finishes instead.
 */
package com.lanvavik.watchfaces.smart.watchfaceversus.config;

import android.content.Intent;
import android.os.Bundle;
import android.support.wearable.view.WatchViewStub;
import android.support.wearable.view.WearableListView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.wearable.DataMap;
import com.lanvavik.watchfaces.common.wearable.config.WearableConfigActivity;
import com.lanvavik.watchfaces.common.wearable.widget.ConfigListItemViewHolder;
import com.lanvavik.watchfaces.smart.R;
import com.lanvavik.watchfaces.smart.common.Constants;
import com.lanvavik.watchfaces.smart.watchfaceversus.VersusTheme;

public class VersusConfigActivity extends WearableConfigActivity {

    /**
     * Result code the step-goal screen sets when its custom-goal row is chosen. On receiving it
     * this activity finishes without changing any setting.
     */
    protected static final int CUSTOM_STEP_GOAL = 1;

    private WearableListView mListView;

    /**
     * Last known values of the three settings. Each is passed to its sub-screen as the starting
     * selection and shown in its row. The compare and theme values are indexes into the
     * compare-day array and into VersusTheme.values().
     */
    private int mLastGoalSetting = Constants.Versus.DEFAULT_STEP_GOAL;
    private int mLastCompareSetting = 0;
    private int mLastThemeSetting = 0;

    /**
     * Stays false until the first onConfigurationChanged call. Until then the adapter shows titles
     * only, with empty value text and no icon set.
     */
    private boolean mIsInitialConfigUpdateComplete = false;

    /**
     * Index of the last tapped row. updateListView scrolls to it after each rebuild, so applying a
     * result does not move the list back to the top.
     */
    private int mLastListPos = 0;

    /**
     * Each request code routes a sub-screen's result to its own branch in onActivityResult. The
     * EXTRA_KEY names carry the current value out, and the UPDATED names carry the chosen value
     * back.
     */
    private static final int STEP_GOAL_REQUEST_CODE = 42;
    protected static final String STEP_GOAL_EXTRA_KEY = "step_goal_extra_key";
    protected static final String STEP_GOAL_UPDATED = "step_goal_updated";

    private static final int COMPARE_REQUEST_CODE = 43;
    protected static final String COMPARE_EXTRA_KEY = "compare_extra_key";
    protected static final String COMPARE_UPDATED = "compare_updated";

    private static final int THEME_REQUEST_CODE = 44;
    protected static final String THEME_EXTRA_KEY = "theme_extra_key";
    protected static final String THEME_UPDATED = "theme_updated";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.watchfaceversus_config);

        WatchViewStub stub = (WatchViewStub) findViewById(R.id.watchfaceversus_config_stub);
        // The stub inflates its layout later, so every view lookup and listener setup waits for
        // this callback.
        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(WatchViewStub stub) {

                final TextView titleView = (TextView) findViewById(R.id.watchfaceversus_config_textview_title);
                titleView.setText(getString(R.string.versus_config_title_watch));

                mListView = (WearableListView) findViewById(R.id.watchfaceversus_config_listview);

                // Sets the adapter, moves the title with the scroll and opens a setting screen on click.
                final VersusConfigAdapter adapter = new VersusConfigAdapter();
                mListView.setAdapter(adapter);
                mListView.addOnScrollListener(new WearableListView.OnScrollListener() {
                    @Override
                    public void onScroll(int i) {
                    }

                    @Override
                    public void onAbsoluteScrollChange(int scrollY) {
                        // Moves the title up by the list's scroll offset so it scrolls away with
                        // the list. At the top or above it, the title stays pinned at 0.
                        if (scrollY > 0) {
                            titleView.setY(-scrollY);
                        } else {
                            titleView.setY(0);
                        }
                    }

                    @Override
                    public void onScrollStateChanged(int i) {
                    }

                    @Override
                    public void onCentralPositionChanged(int i) {
                    }
                });

                mListView.setClickListener(new WearableListView.ClickListener() {
                    @Override
                    public void onClick(WearableListView.ViewHolder viewHolder) {

                            // A row's tag is the string resource id of its title, set in
                            // onBindViewHolder. The switch therefore keys on the title rather than
                            // on the adapter position.
                            switch ((Integer) viewHolder.itemView.getTag()) {

                                case R.string.versus_config_step_goal_item_title:
                                    // Remembered so that updateListView can return to this row
                                    // after the result is applied.
                                    mLastListPos = 0;
                                    Intent goalSelectionIntent =
                                            new Intent(VersusConfigActivity.this,
                                                    VersusConfigStepGoalActivity.class);
                                    goalSelectionIntent.putExtra(STEP_GOAL_EXTRA_KEY, mLastGoalSetting);
                                    startActivityForResult(goalSelectionIntent, STEP_GOAL_REQUEST_CODE);
                                    break;

                                case R.string.versus_config_compare_item_title:
                                    mLastListPos = 1;
                                    Intent compareSelectionIntent = new Intent(VersusConfigActivity.this,
                                            VersusConfigCompareActivity.class);
                                    compareSelectionIntent.putExtra(COMPARE_EXTRA_KEY, mLastCompareSetting);
                                    startActivityForResult(compareSelectionIntent, COMPARE_REQUEST_CODE);
                                    break;

                                case R.string.versus_config_theme_item_title:
                                    mLastListPos = 2;
                                    Intent themeSelectionIntent = new Intent(VersusConfigActivity.this,
                                            VersusConfigThemeActivity.class);
                                    themeSelectionIntent.putExtra(THEME_EXTRA_KEY, mLastThemeSetting);
                                    startActivityForResult(themeSelectionIntent, THEME_REQUEST_CODE);
                                    break;
                            }
                    }

                    @Override
                    public void onTopEmptyRegionClick() {}
                });
            }
        });
    }

    private class VersusConfigAdapter extends WearableListView.Adapter {

        /**
         * This order fixes positions 0, 1 and 2, which the value switch in onBindViewHolder and
         * the mLastListPos assignments depend on.
         */
        private final int[] mConfigTitles = {
                R.string.versus_config_step_goal_item_title,
                R.string.versus_config_compare_item_title,
                R.string.versus_config_theme_item_title};


        @Override
        public WearableListView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = getLayoutInflater().inflate(R.layout.watchfaceversus_config_item, parent, false);
            return new ConfigListItemViewHolder(
                    itemView,
                    R.id.watchfaceversus_config_item_imageview_icon,
                    R.id.watchfaceversus_config_item_textview_title,
                    R.id.watchfaceversus_config_item_textview_value);
        }

        @Override
        public void onBindViewHolder(WearableListView.ViewHolder holder, int position) {

            TextView titleView = (TextView) holder.itemView.findViewById(R.id.watchfaceversus_config_item_textview_title);
            titleView.setText(mConfigTitles[position]);

            // Left empty while no configuration has arrived, so the value line is blank.
            String currentSettingString = "";
            ColorView iconView = ((ColorView) holder.itemView.findViewById(R.id.watchfaceversus_config_item_imageview_icon));

            if (mIsInitialConfigUpdateComplete) {
                switch (position) {

                    case 0:
                        currentSettingString = String.format("%d", mLastGoalSetting);
                        iconView.setBackgroundResource(R.drawable.list_item_circle);
                        iconView.setImageResource(R.drawable.config_icon_steps);
                        break;

                    case 1:
                        String[] compareDays =
                                getResources().getStringArray(R.array.versus_compare_days);
                        // mLastCompareSetting is the row position returned by the compare screen,
                        // which lists this same array. For example, the value 2 picks the third
                        // entry.
                        String compareDayText = compareDays[mLastCompareSetting];
                        currentSettingString =
                                getString(R.string.versus_config_compare_item_value, compareDayText);

                        iconView.setBackgroundResource(R.drawable.list_item_circle);
                        iconView.setImageResource(R.drawable.config_icon_compare);
                        break;

                    case 2:
                        // The ColorView draws the theme's colors itself, so the circle background
                        // used by the other rows is removed.
                        currentSettingString = getString(VersusTheme.values()[mLastThemeSetting].nameId);
                        iconView.setBackground(null);
                        iconView.setVersusTheme(VersusTheme.values()[mLastThemeSetting]);
                        break;
                }
            }

            TextView valueView = (TextView) holder.itemView.findViewById(R.id.watchfaceversus_config_item_textview_value);
            valueView.setText(currentSettingString);

            holder.itemView.setTag(mConfigTitles[position]);
        }

        @Override
        public int getItemCount() {
            return mConfigTitles.length;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The step-goal screen returns the goal as text. Text that is not a number, such as an
        // empty string, falls back to DEFAULT_STEP_GOAL. The fallback value is still pushed and
        // shown.
        if (requestCode == STEP_GOAL_REQUEST_CODE) {
            if (resultCode == RESULT_OK && data != null && data.hasExtra(STEP_GOAL_UPDATED)) {
                String newGoal = data.getStringExtra(STEP_GOAL_UPDATED);
                try {
                    mLastGoalSetting = Integer.parseInt(newGoal);
                } catch (NumberFormatException nfe) {
                    mLastGoalSetting = Constants.Versus.DEFAULT_STEP_GOAL;
                }

                // Create new DataMap with only the record being changed.
                DataMap changedConfigData = new DataMap();
                changedConfigData.putInt(Constants.Versus.PREF_STEP_GOAL, mLastGoalSetting);
                pushConfigurationChange(changedConfigData);

                updateListView();

            } else if (resultCode == CUSTOM_STEP_GOAL) { // custom goal selected
                finish();
            }

        } else if (requestCode == COMPARE_REQUEST_CODE && resultCode == RESULT_OK && data != null
                && data.hasExtra(COMPARE_UPDATED)) {
            // The 0 default is only a formality, because the extra was checked to exist.
            mLastCompareSetting = data.getIntExtra(COMPARE_UPDATED, 0);

            // Create new DataMap with only the record being changed.
            DataMap changedConfigData = new DataMap();
            changedConfigData.putInt(Constants.Versus.PREF_COMPARE_DAY, mLastCompareSetting);
            pushConfigurationChange(changedConfigData);

            updateListView();

        } else if (requestCode == THEME_REQUEST_CODE && resultCode == RESULT_OK && data != null
                && data.hasExtra(THEME_UPDATED)) {
            mLastThemeSetting = data.getIntExtra(THEME_UPDATED, 0);

            // Create new DataMap with only the record being changed.
            DataMap changedConfigData = new DataMap();
            changedConfigData.putInt(Constants.Versus.PREF_COLOR_THEME, mLastThemeSetting);
            pushConfigurationChange(changedConfigData);

            updateListView();
        }
    }

    /**
     * Takes the full configuration, using the default for any missing key. The flag is set before
     * the rebuild so the new adapter binds values and icons.
     */
    @Override
    public void onConfigurationChanged(DataMap configDataMap) {
        mLastGoalSetting = configDataMap.getInt(Constants.Versus.PREF_STEP_GOAL, Constants.Versus.DEFAULT_STEP_GOAL);
        mLastCompareSetting = configDataMap.getInt(Constants.Versus.PREF_COMPARE_DAY, Constants.Versus.DEFAULT_COMPARE_DAY);
        mLastThemeSetting = configDataMap.getInt(Constants.Versus.PREF_COLOR_THEME, Constants.Versus.DEFAULT_COLOR_THEME);
        mIsInitialConfigUpdateComplete = true;
        updateListView();
    }

    private void updateListView() {
        // A new adapter rebinds every row from the current fields instead of notifying the old one
        // of changes.
        mListView.setAdapter(new VersusConfigAdapter());
        mListView.scrollToPosition(mLastListPos);
    }
}
