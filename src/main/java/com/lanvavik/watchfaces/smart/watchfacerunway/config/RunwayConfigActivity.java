/*
 * Shows a one-item list for choosing the Runway face's temperature measurement setting and passes
 * each change on. The list is wired only once the WatchViewStub has inflated its layout. A tap on
 * the item flips mLastMeasurementSetting between 0 and 1, sends it in a DataMap through the
 * inherited pushConfigurationChange, and rebuilds the list. onConfigurationChanged loads the
 * stored value and sets mIsInitialConfigUpdateComplete. The adapter reads both fields from the
 * activity when it binds, so a fresh adapter is set after every change to show the new state.
 */
package com.lanvavik.watchfaces.smart.watchfacerunway.config;

import android.os.Bundle;
import android.support.wearable.view.WatchViewStub;
import android.support.wearable.view.WearableListView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.wearable.DataMap;
import com.lanvavik.watchfaces.common.wearable.config.WearableConfigActivity;
import com.lanvavik.watchfaces.common.wearable.widget.ConfigListItemViewHolder;
import com.lanvavik.watchfaces.smart.R;
import com.lanvavik.watchfaces.smart.common.Constants;

/**
 * The settings activity for the RunwayWatchFace.
 */
public class RunwayConfigActivity extends WearableConfigActivity {

    /*
     * Member Variables
     */
    private WearableListView mListView;
    /**
     * Indexes R.array.runway_temp_options and picks the icon: 0 shows the Fahrenheit icon and 1
     * the Celsius one. toggleMeasurement only ever writes 0 or 1.
     */
    private int mLastMeasurementSetting = 0;
    /**
     * Stays false until onConfigurationChanged first runs. While it is false, the adapter binds
     * the row with empty value text and sets no icon.
     */
    private boolean mIsInitialConfigUpdateComplete = false;
    /**
     * Position that updateListView scrolls back to after replacing the adapter.
     */
    private int mLastListPos = 0;


    /*
     * Lifecycle Methods
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The real views live in the layout the stub inflates, so every lookup below waits for
        // onLayoutInflated.
        setContentView(R.layout.watchfacerunway_config);

        final WatchViewStub stub = (WatchViewStub) findViewById(R.id.watchfacerunway_config_stub);
        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(WatchViewStub stub) {

                final TextView titleView = (TextView) findViewById(R.id.watchfacerunway_config_textview_title);
                titleView.setText(getString(R.string.runway_config_title_watch));

                /*
                 * Configure the WearableListView
                 */
                mListView = (WearableListView) findViewById(R.id.watchfacerunway_config_listview);
                mListView.setAdapter(new RunwayConfigAdapter());

                mListView.addOnScrollListener(new WearableListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(int i) {}

                    @Override
                    public void onCentralPositionChanged(int i) {}

                    @Override
                    public void onScroll(int i) {}

                    @Override
                    public void onAbsoluteScrollChange(int i) {
                        // Moves the title up by the list's scroll offset so it slides away with
                        // the list; an offset of 30 puts it at y = -30, and offsets of zero or
                        // less keep it at 0.
                        titleView.setY(i > 0 ? -i : 0);
                    }
                });

                mListView.setClickListener(new WearableListView.ClickListener() {
                    @Override
                    public void onClick(WearableListView.ViewHolder viewHolder) {
                        // The tag is the title string resource ID that onBindViewHolder stored, so
                        // rows are matched by title, not by position.
                        Integer tag = (Integer) viewHolder.itemView.getTag();

                        switch (tag) {
                            case R.string.runway_config_measurement_item_title: {
                                // The measurement row sits at position 0, so the rebuilt list
                                // returns to it.
                                mLastListPos = 0;
                                toggleMeasurement();

                                break;
                            }
                        }
                    }

                    @Override
                    public void onTopEmptyRegionClick() {}
                });
            }
        });
    }

    /*
     * Private
     */
    /**
     * Toggle between the measurement settings and push the change to the watch face config.
     */
    private void toggleMeasurement() {
        // Two-state toggle: 0 becomes 1, and 1 or any other value becomes 0.
        if (mLastMeasurementSetting == 0) {
            mLastMeasurementSetting = 1;
        } else {
            mLastMeasurementSetting = 0;
        }

        // The DataMap carries only this one key, so only the measurement preference is sent.
        final DataMap dataMap = new DataMap();
        dataMap.putInt(Constants.Runway.PREF_MEASUREMENT, mLastMeasurementSetting);
        pushConfigurationChange(dataMap);

        // Replacing the adapter makes the row rebind with the new value text and icon.
        updateListView();
    }

    /**
     * On ConfigurationChanged
     *
     * Called when the configuration is altered.
     *
     * @param configDataMap The DataMap the config is stored in
     */
    @Override
    public void onConfigurationChanged(final DataMap configDataMap) {
        // A missing key falls back to DEFAULT_MEASUREMENT.
        mLastMeasurementSetting = configDataMap.getInt(Constants.Runway.PREF_MEASUREMENT, Constants.Runway.DEFAULT_MEASUREMENT);

        // Set before the rebuild so the rebind shows the value instead of an empty line.
        mIsInitialConfigUpdateComplete = true;
        updateListView();
    }

    /**
     * Update the ListView.
     */
    private void updateListView() {
        // A new adapter forces every row to rebind from the current fields; scrollToPosition then
        // restores the saved position.
        mListView.setAdapter(new RunwayConfigAdapter());
        mListView.scrollToPosition(mLastListPos);
    }

    /*
     * Inner Classes
     */
    /**
     * The config adapter for populating the ListView
     */
    private class RunwayConfigAdapter extends WearableListView.Adapter {

        private final int[] mConfigTitles;

        /*
         * Constructors
         */
        public RunwayConfigAdapter() {
            // Array order defines the positions; the single entry is position 0, which is case 0
            // in onBindViewHolder.
            mConfigTitles = new int[] {
                R.string.runway_config_measurement_item_title
            };
        }

        /*
         * Abstract Override Methods
         */
        /**
         * Create the ViewHolder to be used when binding data.
         * @param parent The ViewGroup the ViewHolder is generated for.
         * @param viewType The type of view in the ListView.
         * @return The ViewHolder.
         */
        @Override
        public WearableListView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view =  getLayoutInflater().inflate(R.layout.watchfacerunway_config_item,
                    parent, false);

            return new ConfigListItemViewHolder(view,
                    R.id.watchfacerunway_config_item_imageview_icon,
                    R.id.watchfacerunway_config_item_textview_title,
                    R.id.watchfacerunway_config_item_textview_value
            );
        }

        /**
         * Binds the Items data to the ViewHolder.
         * @param holder The ViewHolder being bound.
         * @param position The position in the ListView of the ViewHolder.
         */
        @Override
        public void onBindViewHolder(WearableListView.ViewHolder holder, int position) {
            TextView textView = (TextView) holder.itemView.findViewById(
                    R.id.watchfacerunway_config_item_textview_title);
            textView.setText(mConfigTitles[position]);

            ImageView imageView = (ImageView) holder.itemView.findViewById(
                    R.id.watchfacerunway_config_item_imageview_icon);

            String valueText = "";

            // Before the first configuration arrives, the value stays an empty string.
            if (mIsInitialConfigUpdateComplete) {

                switch (position) {
                    case 0: { // Measurement Setting

                        /*
                         * Define the value for this config item.
                         */
                        final String[] tempWordList = getResources().getStringArray(
                                R.array.runway_temp_options);
                        // The setting indexes the option array directly, so a setting of 1 takes
                        // the second entry. That entry fills the placeholder of the value format
                        // string.
                        final String measurementText =
                                tempWordList[mLastMeasurementSetting];
                        valueText = getString(R.string.runway_config_measurement_item_value,
                                measurementText);

                        /*
                         * Define the icon.
                         */
                        switch (mLastMeasurementSetting) {
                            case 0: {
                                imageView.setImageResource(R.drawable.config_icon_fahrenheit);
                                break;
                            }

                            case 1: {
                                imageView.setImageResource(R.drawable.config_icon_celsius);
                                break;
                            }
                        }

                        break;
                    }
                }
            }

            TextView valueView = (TextView) holder.itemView.findViewById(
                    R.id.watchfacerunway_config_item_textview_value);
            // Set on every bind, so a recycled view never keeps text from an earlier bind.
            valueView.setText(valueText);

            // The click listener switches on this tag.
            holder.itemView.setTag(mConfigTitles[position]);
        }

        /**
         * Get the number of items in the ListView
         * @return The number of items in the ListView
         */
        @Override
        public int getItemCount() {
            // One per title in mConfigTitles, currently one row.
            return mConfigTitles.length;
        }
    }
}
