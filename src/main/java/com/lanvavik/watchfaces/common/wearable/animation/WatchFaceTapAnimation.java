package com.lanvavik.watchfaces.common.wearable.animation;

import android.graphics.PointF;
import android.os.SystemClock;

/**
 * An animation started by a tap. onTap records the tap; tryAnimatingForTap starts the animation
 * for a recorded tap, once. Progress runs from 0 to 1 over the duration, through the ease
 * provider when one is set.
 */
public class WatchFaceTapAnimation {
    private static final long DEFAULT_DURATION_MILLIS = 400;

    public final Object ANIMATION_BITMAP_LOCK = new Object();

    private final long mDuration;
    private final PointF mLastTapLocation = new PointF();
    private WatchFaceTapAnimationListener mListener;
    private WatchFaceAnimationEaseProvider mEaseProvider;
    private boolean mTapPending;
    private boolean mRunning;
    private long mStartTime;

    public WatchFaceTapAnimation() {
        this(DEFAULT_DURATION_MILLIS);
    }

    public WatchFaceTapAnimation(long durationMillis) {
        mDuration = durationMillis;
    }

    public void setTapAnimationListener(WatchFaceTapAnimationListener listener) {
        mListener = listener;
    }

    public void setEaseProvider(WatchFaceAnimationEaseProvider easeProvider) {
        mEaseProvider = easeProvider;
    }

    public void onTap(int x, int y) {
        mLastTapLocation.set(x, y);
        mTapPending = true;
    }

    public PointF getLastTapLocation() {
        return mLastTapLocation;
    }

    /**
     * Starts the animation if a tap is waiting for one.
     *
     * @return whether it started
     */
    public boolean tryAnimatingForTap() {
        if (!mTapPending) {
            return false;
        }
        mTapPending = false;
        mRunning = true;
        mStartTime = SystemClock.uptimeMillis();
        if (mListener != null) {
            mListener.onAnimationStarted(mDuration);
        }
        return true;
    }

    /**
     * Ends the animation once its time is up.
     *
     * @return whether it is still running
     */
    public boolean updateAnimation() {
        if (mRunning && SystemClock.uptimeMillis() - mStartTime >= mDuration) {
            mRunning = false;
            if (mListener != null) {
                mListener.onAnimationNotRunning();
            }
        }
        return mRunning;
    }

    /**
     * @return 0 to 1 while running, 1 when not
     */
    public float getAnimationProgress() {
        if (!mRunning) {
            return 1f;
        }
        float time = Math.min(SystemClock.uptimeMillis() - mStartTime, mDuration);
        return mEaseProvider != null
                ? mEaseProvider.ease(time, 0f, 1f, mDuration)
                : time / mDuration;
    }
}
