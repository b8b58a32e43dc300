/*
 * Lets the user pick a Versus watch-face theme from a wearable list and hands the choice back to
 * the calling activity. Once the stub has inflated its layout, the title is set, an adapter fills
 * the list with every VersusTheme, and the list scrolls to the index the caller passed in.
 * Scrolling moves the title upward along with the list. Tapping a row puts that row's position
 * into a result intent with RESULT_OK and finishes.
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
import com.lanvavik.watchfaces.smart.watchfaceversus.VersusTheme;

import java.util.ArrayList;
import java.util.Collections;

public class VersusConfigThemeActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.watchfaceversus_config);

        // WatchViewStub inflates its layout after this point, so every findViewById lookup waits
        // for this listener; looking the views up earlier would find nothing to return.
        WatchViewStub stub = (WatchViewStub) findViewById(R.id.watchfaceversus_config_stub);
        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener()
        {
            @Override
            public void onLayoutInflated(WatchViewStub stub)
            {
                final TextView titleView = ((TextView) findViewById(R.id.watchfaceversus_config_textview_title));
                titleView.setText(getString(R.string.versus_config_theme_title));

                WearableListView listView = ((WearableListView) findViewById(R.id.watchfaceversus_config_listview));
                listView.setAdapter(new VersusThemeAdapter());

                listView.addOnScrollListener(new WearableListView.OnScrollListener()
                {
                    @Override
                    public void onScroll(int i)
                    {
                    }

                    @Override
                    public void onAbsoluteScrollChange(int i)
                    {
                        // The title moves up by the absolute scroll distance, so a list scrolled
                        // 30 px puts the title at y = -30. Zero or negative values pin it at 0, so
                        // the title never moves below its place.
                        titleView.setY(i > 0 ? -i : 0);
                    }

                    @Override
                    public void onScrollStateChanged(int i)
                    {
                    }

                    @Override
                    public void onCentralPositionChanged(int i)
                    {
                    }
                });
                listView.setClickListener(new WearableListView.ClickListener()
                {
                    @Override
                    public void onClick(WearableListView.ViewHolder viewHolder)
                    {
                        Intent resultIntent = new Intent();
                        // The tag holds the adapter position, which matches the VersusTheme
                        // ordinal because the list is filled from values() in order. The caller
                        // reads this index back under THEME_UPDATED.
                        resultIntent.putExtra(VersusConfigActivity.THEME_UPDATED, (int) viewHolder.itemView.getTag());
                        setResult(Activity.RESULT_OK, resultIntent);
                        finish();
                    }

                    @Override
                    public void onTopEmptyRegionClick()
                    {
                    }
                });

                // The caller passes the index of the current theme. If the extra is missing, the
                // default of 0 selects the first theme.
                int currentThemeIndex = getIntent().getIntExtra(VersusConfigActivity.THEME_EXTRA_KEY, 0);
                listView.scrollToPosition(currentThemeIndex);
            }
        });
    }

    private class VersusThemeAdapter extends WearableListView.Adapter
    {
        /**
         * Filled from values() in declaration order, so a list position equals the theme's
         * ordinal.
         */
        private ArrayList<VersusTheme> mThemes;

        public VersusThemeAdapter()
        {
            mThemes = new ArrayList<>();
            Collections.addAll(mThemes, VersusTheme.values());
        }

        @Override
        public WearableListView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
        {
            View view = getLayoutInflater().inflate(R.layout.watchfaceversus_config_theme_item, viewGroup, false);
            return new ConfigListItemViewHolder(view, R.id.watchfaceversus_config_theme_item_colorview, R.id.watchfaceversus_config_theme_item_textview);
        }

        @Override
        public void onBindViewHolder(WearableListView.ViewHolder viewHolder, int position)
        {
            ((TextView) viewHolder.itemView.findViewById(R.id.watchfaceversus_config_theme_item_textview)).setText(getString(mThemes.get(position).nameId));
            // onClick reads this tag back as the chosen index. It is set on every bind because
            // recycled holders would otherwise still carry an earlier row's position.
            viewHolder.itemView.setTag(position);
            ((ColorView) viewHolder.itemView.findViewById(R.id.watchfaceversus_config_theme_item_colorview)).setVersusTheme(mThemes.get(position));
        }

        @Override
        public int getItemCount()
        {
            // One row for each VersusTheme constant.
            return mThemes.size();
        }
    }
}
