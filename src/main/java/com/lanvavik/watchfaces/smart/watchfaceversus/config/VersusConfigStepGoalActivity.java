/*
 * Lists step goals as strings: a custom-goal entry first, then the values from a string array. It
 * reports the chosen goal to the caller. A WearableAPIHelper is created in onCreate, and once it
 * connects the local node id is looked up and stored. Tapping a numeric goal returns its text
 * under STEP_GOAL_UPDATED with RESULT_OK. Tapping the custom entry sends a message with an action
 * string and the local node id, then sets the CUSTOM_STEP_GOAL result. Either tap finishes the
 * activity, and onDestroy releases the helper.
 */
package com.lanvavik.watchfaces.smart.watchfaceversus.config;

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

public class VersusConfigStepGoalActivity extends Activity {

    private static final String TAG = VersusConfigStepGoalActivity.class.getSimpleName();

    /**
     * Null until the local-node lookup completes after the API connects. It is sent as peer_id in
     * the custom-goal message.
     */
    private String mLocalNodeId;

    private WearableAPIHelper mWearableAPIHelper;
    /**
     * Placed in the custom-goal message under intent_filter_action.
     */
    private final static String VERSUS_INTENT_FILTER_ACTION = "com.lanvavik.watchfaces.smart.config.versus";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.watchfaceversus_config);

        mWearableAPIHelper = new WearableAPIHelper(this, new WearableAPIHelper.WearableAPIHelperListener() {
            @Override
            public void onWearableAPIConnected(GoogleApiClient googleApiClient) {
                // The lookup is asynchronous. The id is only available once this callback runs,
                // which may be after the list is already shown.
                Wearable.NodeApi.getLocalNode(googleApiClient).setResultCallback(new ResultCallback<NodeApi.GetLocalNodeResult>() {
                    @Override
                    public void onResult(NodeApi.GetLocalNodeResult getLocalNodeResult) {
                        mLocalNodeId = getLocalNodeResult.getNode().getId();
                    }
                });
            }

            @Override
            public void onWearableAPIConnectionSuspended(int i) {

            }

            @Override
            public void onWearableAPIConnectionFailed(ConnectionResult connectionResult) {

            }
        });

        WatchViewStub stub = (WatchViewStub) findViewById(R.id.watchfaceversus_config_stub);
        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(WatchViewStub stub) {

                final TextView titleView =
                        (TextView) findViewById(R.id.watchfaceversus_config_textview_title);
                titleView.setText(getString(R.string.versus_config_step_goal_title));

                WearableListView listView =
                        (WearableListView) findViewById(R.id.watchfaceversus_config_listview);
                final VersusStepGoalAdapter adapter = new VersusStepGoalAdapter();
                listView.setAdapter(adapter);
                listView.addOnScrollListener(new WearableListView.OnScrollListener() {
                    @Override
                    public void onScroll(int i) {
                    }

                    @Override
                    public void onAbsoluteScrollChange(int scrollY) {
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

                listView.setClickListener(new WearableListView.ClickListener() {
                    @Override
                    public void onClick(WearableListView.ViewHolder viewHolder) {

                        final String customGoalString =
                                getString(R.string.versus_config_custom_goal);

                        // Each row's tag is its displayed text. The custom row is recognised by
                        // comparing it with the same resource string the adapter put at position
                        // 0.
                        String selectedGoalString = (String) viewHolder.itemView.getTag();
                        if (customGoalString.equals(selectedGoalString)) {

                            String messagePath = "/fit_config_request/";
                            DataMap messageMap = new DataMap();
                            messageMap.putString("intent_filter_action", VERSUS_INTENT_FILTER_ACTION);
                            messageMap.putString("peer_id", mLocalNodeId);
                            // The DataMap is serialised to bytes as the message payload.
                            mWearableAPIHelper.putMessage(messagePath, messageMap.toByteArray(), null);

                            // No intent is attached. VersusConfigActivity finishes itself when it
                            // sees this code.
                            setResult(VersusConfigActivity.CUSTOM_STEP_GOAL);
                        } else {
                            // The goal is returned as the row's text. The caller parses it and
                            // uses the default goal if parsing fails.
                            Intent result = new Intent();
                            result.putExtra(VersusConfigActivity.STEP_GOAL_UPDATED,
                                    (String) viewHolder.itemView.getTag());
                            setResult(RESULT_OK, result);
                        }

                        finish();
                    }

                    @Override
                    public void onTopEmptyRegionClick() {
                    }
                });

                // Scrolls to current selection.
                int currentStepGoal = getIntent().getIntExtra(
                        VersusConfigActivity.STEP_GOAL_EXTRA_KEY, Constants.Versus.DEFAULT_STEP_GOAL);
                // The current goal is turned into a decimal string and matched against the row
                // texts; for example, a goal of 10000 matches a row reading "10000". If no row
                // matches, the list stays at position 0, the custom entry.
                String goalString = String.format("%d", currentStepGoal);
                ArrayList<String> stepGoals = adapter.getStepGoalArray();
                for (int i = 0; i < stepGoals.size(); i++) {
                    if (goalString.equals(stepGoals.get(i))) {
                        listView.scrollToPosition(i);
                        break;
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the helper created in onCreate.
        mWearableAPIHelper.onDestroy();
    }

    private class VersusStepGoalAdapter extends WearableListView.Adapter {

        private ArrayList<String> mStepGoals;

        public VersusStepGoalAdapter() {
            mStepGoals = new ArrayList<>();
            // The custom entry is always first, so position 0 is the custom row. The icon choice
            // in onBindViewHolder relies on this.
            mStepGoals.add(getString(R.string.versus_config_custom_goal));
            String[] steps = getResources().getStringArray(R.array.versus_config_step_goals);

            Collections.addAll(mStepGoals, steps);
        }

        @Override
        public WearableListView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = getLayoutInflater().inflate(R.layout
                    .watchfaceversus_config_step_goal_item, parent, false);
            return new ConfigListItemViewHolder(
                    itemView,
                    R.id.watchfaceversus_config_step_count_item_imageview_icon,
                    R.id.watchfaceversus_config_step_count_item_textview_goal);
        }

        @Override
        public void onBindViewHolder(WearableListView.ViewHolder holder, int position) {

            String stepGoal = mStepGoals.get(position);
            ((TextView) holder.itemView.findViewById(R.id
                    .watchfaceversus_config_step_count_item_textview_goal))
                    .setText(stepGoal);
            // The tag holds the same text the click listener compares and returns.
            holder.itemView.setTag(stepGoal);

            ImageView iconView = ((ImageView) holder.itemView.findViewById(
                    R.id.watchfaceversus_config_step_count_item_imageview_icon));

            if (position == 0) {
                iconView.setImageResource(R.drawable.config_icon_open_on_phone);
            } else {
                iconView.setImageResource(R.drawable.config_icon_steps);
            }
        }

        @Override
        public int getItemCount() {
            return mStepGoals.size();
        }

        /**
         * Returns the adapter's own list, which onCreate searches to find the row to scroll to.
         */
        private ArrayList<String> getStepGoalArray() {
            return mStepGoals;
        }
    }
}
