/*
 * Stand-in for the Wear support library's WearableListView (the library is not served): a
 * vertical list that shows every row of its adapter, tells its click listener which row was
 * tapped, scrolls to a row, and tells rows that are OnCenterProximityListeners whether they are
 * the central one.
 */
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class WearableListView extends ScrollView {

    public static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class Adapter {
        public abstract ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(ViewHolder holder, int position);

        public abstract int getItemCount();
    }

    public interface ClickListener {
        void onClick(ViewHolder viewHolder);

        void onTopEmptyRegionClick();
    }

    public interface OnScrollListener {
        void onScroll(int scroll);

        void onAbsoluteScrollChange(int scroll);

        void onScrollStateChanged(int scrollState);

        void onCentralPositionChanged(int centralPosition);
    }

    public interface OnCenterProximityListener {
        void onCenterPosition(boolean animate);

        void onNonCenterPosition(boolean animate);
    }

    private final LinearLayout mRows;
    private final List<ViewHolder> mHolders = new ArrayList<>();
    private final List<OnScrollListener> mScrollListeners = new ArrayList<>();
    private ClickListener mClickListener;

    public WearableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRows = new LinearLayout(context);
        mRows.setOrientation(LinearLayout.VERTICAL);
        addView(mRows);
    }

    public void setAdapter(Adapter adapter) {
        mRows.removeAllViews();
        mHolders.clear();
        // Creates and binds one holder per item up front and never recycles them, and always
        // passes view type 0, where the library's RecyclerView-based list asks the adapter for
        // item view types and reuses holders.
        for (int position = 0; position < adapter.getItemCount(); position++) {
            final ViewHolder holder = adapter.onCreateViewHolder(mRows, 0);
            adapter.onBindViewHolder(holder, position);
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mClickListener != null) {
                        mClickListener.onClick(holder);
                    }
                }
            });
            mHolders.add(holder);
            mRows.addView(holder.itemView);
        }
        setCentralPosition(0);
    }

    public void setClickListener(ClickListener clickListener) {
        mClickListener = clickListener;
    }

    public void addOnScrollListener(OnScrollListener listener) {
        mScrollListeners.add(listener);
    }

    public void scrollToPosition(int position) {
        if (position >= 0 && position < mHolders.size()) {
            // Puts the row's top at the top of the view rather than centring it as the library
            // does; before layout getTop() is still 0, so this scrolls nowhere.
            scrollTo(0, mHolders.get(position).itemView.getTop());
            setCentralPosition(position);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Scrolling here reports offsets only: it never changes the central row and never calls
        // onScrollStateChanged, unlike the library, which tracks the centre item and scroll state
        // as the user scrolls.
        for (OnScrollListener listener : mScrollListeners) {
            listener.onScroll(t - oldt);
            listener.onAbsoluteScrollChange(t);
        }
    }

    private void setCentralPosition(int position) {
        for (int i = 0; i < mHolders.size(); i++) {
            if (mHolders.get(i) instanceof OnCenterProximityListener) {
                OnCenterProximityListener row = (OnCenterProximityListener) mHolders.get(i);
                if (i == position) {
                    row.onCenterPosition(false);
                } else {
                    row.onNonCenterPosition(false);
                }
            }
        }
        for (OnScrollListener listener : mScrollListeners) {
            listener.onCentralPositionChanged(position);
        }
    }
}
