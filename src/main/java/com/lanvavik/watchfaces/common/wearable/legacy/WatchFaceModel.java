/*
 * Holds the geometry a legacy face's renderers share. LegacyWatchFace calls setFace in onLayout,
 * before sizeChanged and before the renderers' init. The face rectangle, centre, radius and
 * roundness all derive from that one call, so they are meaningful only after the first layout.
 */
package com.lanvavik.watchfaces.common.wearable.legacy;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.lanvavik.clockwise.wearable.WatchFace;

/**
 * The state a legacy face's renderers draw from. The engine sets the context, the face's size
 * and shape, and the card's visibility; subclasses build their own state in sizeChanged and init.
 */
public abstract class WatchFaceModel {
    private Context mContext;
    /**
     * Returned as this same object by getFaceRect, not a copy, so callers share and can change it.
     */
    private final RectF mFaceRect = new RectF();
    private final PointF mCenter = new PointF();
    private boolean mIsRound;
    private boolean mIsCardVisible;

    public void init(WatchFace watchFace) {
    }

    public void sizeChanged(WatchFace watchFace) {
    }

    void setFace(Context context, Rect bounds, boolean isRound) {
        mContext = context;
        mFaceRect.set(bounds);
        // Recomputed from the rectangle on each layout. For example, bounds of 0,0,400,400 give a
        // centre of 200,200.
        mCenter.set(mFaceRect.centerX(), mFaceRect.centerY());
        mIsRound = isRound;
    }

    void setCardVisible(boolean isCardVisible) {
        mIsCardVisible = isCardVisible;
    }

    public Context getContext() {
        return mContext;
    }

    public RectF getFaceRect() {
        return mFaceRect;
    }

    public float getFaceWidth() {
        return mFaceRect.width();
    }

    public float getFaceHeight() {
        return mFaceRect.height();
    }

    public float getFaceRadius() {
        // Half the shorter side, so the circle fits a non-square face. For example, 320 by 290
        // gives 145.
        return Math.min(getFaceWidth(), getFaceHeight()) / 2f;
    }

    /**
     * The same PointF that setFace updates, not a copy.
     */
    public PointF getCenter() {
        return mCenter;
    }

    public float getCenterX() {
        return mCenter.x;
    }

    public float getCenterY() {
        return mCenter.y;
    }

    public boolean isRound() {
        return mIsRound;
    }

    public boolean isCardVisible() {
        return mIsCardVisible;
    }
}
