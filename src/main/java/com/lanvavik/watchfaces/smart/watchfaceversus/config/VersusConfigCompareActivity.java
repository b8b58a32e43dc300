/*
 * Lists the compare-day choices from a string array and returns the chosen row's position to the
 * caller. The list starts scrolled to the index the caller passed in, or to the first row when
 * none is given. A tap puts the row position under COMPARE_UPDATED, sets RESULT_OK and finishes.
 * The caller then uses that position to index the same array for display and stores it as the
 * compare-day setting.
 */
package com.lanvavik.watchfaces.smart.watchfaceversus.config;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.wearable.view.WatchViewStub;
import android.support.wearable.view.WearableListView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvavik.watchfaces.common.wearable.widget.ConfigListItemViewHolder;
import com.lanvavik.watchfaces.smart.R;

import java.util.ArrayList;
import java.util.Collections;

public class VersusConfigCompareActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.watchfaceversus_config);

        WatchViewStub stub = (WatchViewStub) findViewById(R.id.watchfaceversus_config_stub);
        // The stub inflates its layout later, so all view lookups happen in this callback.
        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(WatchViewStub stub) {

                final TextView titleView = (TextView)
                        findViewById(R.id.watchfaceversus_config_textview_title);
                titleView.setText(getString(R.string.versus_config_compare_title));

                WearableListView listView = (WearableListView)
                        findViewById(R.id.watchfaceversus_config_listview);
                listView.setAdapter(new VersusCompareAdapter());

                listView.addOnScrollListener(new WearableListView.OnScrollListener() {
                    @Override
                    public void onScroll(int i) {
                    }

                    @Override
                    public void onAbsoluteScrollChange(int scrollY) {
                        // The title follows the list's upward scroll and is held at 0 for offsets
                        // of zero or less.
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
                        // The row tag is its position, so the result is an index into the
                        // compare-day array. Tapping the third row returns 2.
                        Intent result = new Intent();
                        result.putExtra(VersusConfigActivity.COMPARE_UPDATED,
                                ((Integer) viewHolder.itemView.getTag()).intValue());
                        setResult(RESULT_OK, result);
                        finish();
                    }

                    @Override
                    public void onTopEmptyRegionClick() {
                    }
                });

                // The caller's current index doubles as the initial scroll target.
                int currentCompareDay =
                        getIntent().getIntExtra(VersusConfigActivity.COMPARE_EXTRA_KEY, 0);
                listView.scrollToPosition(currentCompareDay);
            }
        });
    }

    private class VersusCompareAdapter extends WearableListView.Adapter {

        /**
         * Filled from the resource array in order, so each list position equals its array index.
         * The returned value depends on this.
         */
        private ArrayList<String> mCompareDays;

        public VersusCompareAdapter() {
            mCompareDays = new ArrayList<>();
            String[] compareDays = getResources().getStringArray(R.array.versus_compare_days);
            Collections.addAll(mCompareDays, compareDays);
        }

        @Override
        public WearableListView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView =
                    getLayoutInflater().inflate(R.layout.watchfaceversus_config_compare_item,
                            parent, false);
            return new ConfigListItemViewHolder(
                    itemView,
                    R.id.watchfaceversus_config_compare_item_imageview_icon,
                    R.id.watchfaceversus_config_compare_item_textview_day);
        }

        @Override
        public void onBindViewHolder(WearableListView.ViewHolder holder, int position) {

            ((TextView) holder.itemView.findViewById(
                    R.id.watchfaceversus_config_compare_item_textview_day))
                    .setText(mCompareDays.get(position));

            // The click listener reads this position back as the result.
            holder.itemView.setTag(position);
        }

        @Override
        public int getItemCount() {
            return mCompareDays.size();
        }
    }
}
