package com.lanvavik.watchfaces.common.wearable.widget;

import android.support.wearable.view.WearableListView;
import android.view.View;

/**
 * A row of a watch settings list whose views stand out while the row is in the centre.
 */
public class ConfigListItemViewHolder extends WearableListView.ViewHolder
        implements WearableListView.OnCenterProximityListener {
    private static final float NON_CENTER_ALPHA = 0.4f;

    private final View[] mViews;

    /**
     * @param viewIds the ids of the row's views that stand out in the centre
     */
    public ConfigListItemViewHolder(View itemView, int... viewIds) {
        super(itemView);
        mViews = new View[viewIds.length];
        for (int i = 0; i < viewIds.length; i++) {
            mViews[i] = itemView.findViewById(viewIds[i]);
        }
    }

    @Override
    public void onCenterPosition(boolean animate) {
        setAlpha(1f);
    }

    @Override
    public void onNonCenterPosition(boolean animate) {
        setAlpha(NON_CENTER_ALPHA);
    }

    private void setAlpha(float alpha) {
        for (View view : mViews) {
            if (view != null) {
                view.setAlpha(alpha);
            }
        }
    }
}
