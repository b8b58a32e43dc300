/*
 * Lists step-goal choices, with a custom entry first, and returns the tapped choice to
 * SaturnConfigActivity. Picking a number finishes with RESULT_OK and puts the goal string under
 * STEP_GOAL_UPDATED. Picking the custom entry sends a message on /fit_config_request/ with an
 * intent action and this node's ID, then finishes with CUSTOM_STEP_GOAL. The local node ID arrives
 * asynchronously from the Wearable NodeApi once WearableAPIHelper connects. The list opens
 * scrolled to the goal passed in the launching intent, and the helper is released in onDestroy.
 */
package com.lanvavik.watchfaces.smart.watchfacesaturn.config;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.wearable.view.WatchViewStub;
import android.support.wearable.view.WearableListView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.lanvavik.watchfaces.common.WearableAPIHelper;
import com.lanvavik.watchfaces.common.wearable.widget.ConfigListItemViewHolder;
import com.lanvavik.watchfaces.smart.R;
import com.lanvavik.watchfaces.smart.common.Constants;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The Step Goal configuration activity for Saturn Watch Face.
 */
public class SaturnConfigStepGoalActivity extends Activity {

    /*
     * Statics
     */
    private static final String SATURN_INTENT_FILTER_ACTION = "com.lanvavik.watchfaces.smart.config.saturn";

    /*
     * Member Variables
     */
    private WearableAPIHelper mWearableAPIHelper;
    /**
     * Filled by the getLocalNode callback and sent as peer_id in the custom-goal message.
     */
    private String mLocalNodeId;

    /*
     * Overridden Methods
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.watchfacesaturn_config_step_goal);

        mWearableAPIHelper = new WearableAPIHelper(this, new WearableAPIHelper.WearableAPIHelperListener() {
            @Override
            public void onWearableAPIConnected(GoogleApiClient googleApiClient) {
                // The lookup is asynchronous, so mLocalNodeId stays null until onResult runs.
                Wearable.NodeApi.getLocalNode(googleApiClient)
                        .setResultCallback(new ResultCallback<NodeApi.GetLocalNodeResult>() {

                    @Override
                    public void onResult(NodeApi.GetLocalNodeResult getLocalNodeResult) {
                        mLocalNodeId = getLocalNodeResult.getNode().getId();
                    }
                });
            }

            @Override
            public void onWearableAPIConnectionSuspended(int i) {}

            @Override
            public void onWearableAPIConnectionFailed(ConnectionResult connectionResult) {}
        });

        final WatchViewStub stub = (WatchViewStub) findViewById(R.id.watchfacesaturn_config_step_goal_stub);
        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(WatchViewStub stub) {

                /*
                 * Setup title.
                 */
                final TextView titleView = (TextView) findViewById(R.id.watchfacesaturn_config_step_count_textview_title);
                titleView.setText(getString(R.string.saturn_config_step_goal_title));

                /*
                 * Configure the WearableListView
                 */
                WearableListView listViewStepGoal = (WearableListView) findViewById(
                        R.id.watchfacesaturn_config_step_count_listview);

                final SaturnStepGoalAdapter adapter = new SaturnStepGoalAdapter();
                listViewStepGoal.setAdapter(adapter);

                listViewStepGoal.addOnScrollListener(new WearableListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(int i) {}

                    @Override
                    public void onCentralPositionChanged(int i) {}

                    @Override
                    public void onScroll(int i) {}

                    @Override
                    public void onAbsoluteScrollChange(int i) {
                        // Slides the title up with the list; the title stays at 0 when the offset
                        // is zero or negative.
                        titleView.setY(i > 0 ? -i : 0);
                    }
                });

                listViewStepGoal.setClickListener(new WearableListView.ClickListener() {
                    @Override
                    public void onClick(WearableListView.ViewHolder viewHolder) {
                        final String customGoalString = getString(R.string.saturn_config_custom_goal);
                        // The tag is the row's displayed text, set in onBindViewHolder.
                        final String selectedGoalString = ((String) viewHolder.itemView.getTag());

                        // The custom row is recognised by its label text, which the adapter always
                        // places at position 0.
                        if (customGoalString.equals(selectedGoalString)) {
                            String path = "/fit_config_request/";
                            final DataMap dataMap = new DataMap();
                            // Tells the receiver which intent action to use and which node the
                            // request came from.
                            dataMap.putString("intent_filter_action",
                                    SATURN_INTENT_FILTER_ACTION);
                            dataMap.putString("peer_id", mLocalNodeId);
                            mWearableAPIHelper.putMessage(
                                    path, dataMap.toByteArray(), null);
                            // SaturnConfigActivity answers this code by finishing itself too.
                            setResult(SaturnConfigActivity.CUSTOM_STEP_GOAL);
                        } else {
                            final Intent resultIntent = new Intent();
                            // The goal is returned as the row's text, and the caller parses it
                            // back to an int.
                            resultIntent.putExtra(SaturnConfigActivity.STEP_GOAL_UPDATED, ((String) viewHolder.itemView.getTag()));
                            setResult(Activity.RESULT_OK, resultIntent);
                        }

                        // Both branches close the picker after setting their result.
                        finish();
                    }

                    @Override
                    public void onTopEmptyRegionClick() {}
                });

                /*
                 * Setup entry selection
                 */
                scrollToCurrentGoal(listViewStepGoal, adapter);
            }
        });
    }

    /**
     * Scroll the list to the currently selected goal.
     */
    private void scrollToCurrentGoal(final WearableListView listView, final SaturnStepGoalAdapter adapter) {
        // Uses DEFAULT_GOAL if the caller passed no goal.
        final int goal =
                getIntent().getIntExtra(SaturnConfigActivity.STEP_GOAL_EXTRA_KEY, Constants.Saturn.DEFAULT_GOAL);

        // Goals are matched as text, so 10000 becomes "10000" and matches only an entry with
        // exactly that text. If nothing matches, the list is not scrolled.
        final String currentGoal = String.format("%d", goal);
        final ArrayList<String> stepGoals = adapter.getStepGoalArray();

        for (int i = 0; i < stepGoals.size(); i++) {
            final String thisGoal = stepGoals.get(i);

            if (currentGoal.equals(thisGoal)) {
                listView.scrollToPosition(i);
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the helper created in onCreate.
        mWearableAPIHelper.onDestroy();
    }

    /*
     * Inner Classes
     */
    /**
     * The config adapter for populating the ListView
     */
    private class SaturnStepGoalAdapter extends WearableListView.Adapter {

        /**
         * The custom label sits at position 0, followed by the resource array's goals in their
         * given order.
         */
        private ArrayList<String> mStepGoals = new ArrayList<>();

        public SaturnStepGoalAdapter() {
            mStepGoals.add(getString(R.string.saturn_config_custom_goal));

            final String[] goalArray = getResources()
                    .getStringArray(R.array.saturn_config_step_goals);
            Collections.addAll(mStepGoals, goalArray);
        }

        @Override
        public WearableListView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View rootView = getLayoutInflater().inflate(R.layout.watchfacesaturn_config_step_goal_item,
                    parent, false);
            return new ConfigListItemViewHolder(rootView,
                    R.id.watchfacesaturn_config_step_count_item_imageview_icon_circle,
                    R.id.watchfacesaturn_config_step_count_item_imageview_icon,
                    R.id.watchfacesaturn_config_step_count_item_textview_goal);
        }

        @Override
        public void onBindViewHolder(WearableListView.ViewHolder holder, int position) {
            final String stepGoal = mStepGoals.get(position);

            /*
             * The goal number
             */
            final TextView goalNum = (TextView) holder.itemView.findViewById(
                    R.id.watchfacesaturn_config_step_count_item_textview_goal);
            goalNum.setText(stepGoal);

            // The click listener and the custom-entry check both read this tag.
            holder.itemView.setTag(stepGoal);

            /*
             * The icon
             */
            final ImageView iconImage =  (ImageView) holder.itemView.findViewById(
                    R.id.watchfacesaturn_config_step_count_item_imageview_icon);

            // Position 0 is always the custom entry, so it gets the open-on-phone icon and every
            // other row gets the steps icon.
            if (position == 0) {
                iconImage.setImageResource(R.drawable.config_icon_open_on_phone);
            } else {
                iconImage.setImageResource(R.drawable.config_icon_steps);
            }
        }

        @Override
        public int getItemCount() {
            return mStepGoals.size();
        }

        private ArrayList<String> getStepGoalArray() {
            // Returns the adapter's own list rather than a copy; scrollToCurrentGoal only reads
            // it.
            return mStepGoals;
        }
    }

}
