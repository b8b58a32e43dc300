package com.lanvavik.watchfaces.common.wearable.animation;

import android.graphics.Canvas;
import android.graphics.Path;

/**
 * A ripple from the tap point that reveals the face's new look: the snapshot of the old look is
 * drawn outside a circle that grows from the tap until it covers the face.
 */
public class WatchFaceTapRippleAnimation extends WatchFaceTapBitmapCopyAnimation {
    private static final long RIPPLE_DURATION_MILLIS = 500;

    private final boolean mIsRound;
    private final Path mRipplePath = new Path();
    private final Path mFacePath = new Path();

    public WatchFaceTapRippleAnimation(int width, int height, boolean isRound) {
        super(width, height, RIPPLE_DURATION_MILLIS);
        mIsRound = isRound;
    }

    /**
     * Draws the ripple over the new look while the animation runs, and ends it when its time is up.
     */
    public void drawRipple(Canvas canvas, float faceRadius, float centerX, float centerY,
                           float tapX, float tapY) {
        if (!updateAnimation()) {
            return;
        }
        float maxRadius = faceRadius + (float) Math.hypot(tapX - centerX, tapY - centerY);
        mRipplePath.rewind();
        mRipplePath.addCircle(tapX, tapY, maxRadius * getAnimationProgress(), Path.Direction.CW);
        canvas.save();
        if (mIsRound) {
            mFacePath.rewind();
            mFacePath.addCircle(centerX, centerY, faceRadius, Path.Direction.CW);
            canvas.clipPath(mFacePath);
        }
        canvas.clipOutPath(mRipplePath);
        synchronized (ANIMATION_BITMAP_LOCK) {
            canvas.drawBitmap(getAnimationBitmap(), 0, 0, getAnimationBitmapPaint());
        }
        canvas.restore();
    }
}
