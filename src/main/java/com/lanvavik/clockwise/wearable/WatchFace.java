/*
 * Drives a canvas watch face from the engine's callbacks and keeps the shared state the subclass
 * reads: screen bounds, shape, insets, display mode, 24-hour setting and the latest and previous
 * times. Updates flow through updateTimeAndInvalidate, which copies the latest time to the
 * previous one, reads the clock, reports format and time changes, then posts a redraw.
 * scheduleNextUpdate repeats that on the main-thread handler while visible and interactive, and
 * the engine's time tick covers the other modes. Layout happens in onSurfaceChanged; until then
 * draws, taps, card peeks and the mode-change hook are skipped, and runWhenLaidOut queues work.
 */
package com.lanvavik.clockwise.wearable;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.support.wearable.watchface.WatchFaceService;
import android.support.wearable.watchface.WatchFaceStyle;
import android.text.format.DateFormat;
import android.view.SurfaceHolder;
import android.view.WindowInsets;

import com.lanvavik.clockwise.common.WatchFaceTime;
import com.lanvavik.clockwise.common.WatchMode;
import com.lanvavik.clockwise.common.WatchShape;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * A watch face service with one engine. The engine's callbacks become the face's hooks: layout
 * once the surface size and shape are known, time changes at the presentation rate while
 * interactive and each minute otherwise, mode changes, card peeks, taps and drawing.
 */
public abstract class WatchFace extends CanvasWatchFaceService {

    /**
     * Returned by getInteractiveModeUpdateRate, so by default the face updates once a second while
     * interactive.
     */
    private static final long DEFAULT_UPDATE_RATE_MILLIS = 1000;

    /**
     * Main-looper handler through which scheduled ticks, rescheduling and redraw requests reach
     * the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * The time before the last update, handed to onTimeChanged as the old time so hooks can
     * compare units with the WatchFaceTime checks.
     */
    private final WatchFaceTime mPreviousTime = new WatchFaceTime();
    /**
     * getTime returns this same object, which each update changes in place, so callers holding it
     * see the newest time without fetching again.
     */
    private final WatchFaceTime mLatestTime = new WatchFaceTime();
    private final Rect mScreenBounds = new Rect();

    private WatchFaceEngine mEngine;
    /**
     * Stays UNKNOWN until onApplyWindowInsets reports whether the screen is round.
     */
    private WatchShape mWatchShape = WatchShape.UNKNOWN;
    private WatchMode mWatchMode = WatchMode.INTERACTIVE;
    private WindowInsets mScreenInsets;
    /**
     * Set in onSurfaceChanged after onLayout returns; gates drawing, taps, card peeks, the
     * mode-change hook and the runWhenLaidOut queue.
     */
    private boolean mLayoutComplete;
    /**
     * Work queued by runWhenLaidOut before layout, run in queue order right after the first
     * onLayout.
     */
    private final List<Runnable> mWaitingForLayout = new ArrayList<>();
    private boolean mIs24HourFormat;
    /**
     * The last screen properties from onPropertiesChanged, kept so a later switch to ambient can
     * pick the matching mode.
     */
    private boolean mLowBitAmbient;
    private boolean mBurnInProtection;
    /**
     * The rate set by startPresentingWithUpdateRate, or 0 to use getInteractiveModeUpdateRate.
     */
    private long mPresentationRate;
    /**
     * Reset to true, together with the rate, on every mode change.
     */
    private boolean mAlignToRate = true;

    /**
     * Self-repeating tick: it updates, then schedules itself again; scheduleNextUpdate ends the
     * chain when the face is hidden or not interactive.
     */
    private final Runnable mUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            updateTimeAndInvalidate();
            scheduleNextUpdate();
        }
    };

    private final BroadcastReceiver mTimeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // clear resets the fields and sets the new default zone, so the setToNow inside the
            // update uses that zone and hasTimeZoneChanged sees the change.
            mLatestTime.clear(TimeZone.getDefault().getID());
            updateTimeAndInvalidate();
        }
    };
    /**
     * Guards against registering the receiver twice or unregistering it when it is not registered.
     */
    private boolean mTimeReceiverRegistered;

    @Override
    public Engine onCreateEngine() {
        // Kept so invalidate and scheduleNextUpdate can reach the engine; while it is null, both
        // do nothing.
        mEngine = new WatchFaceEngine();
        return mEngine;
    }

    // ---------------------------------------------------------------------------------------------
    //  Hooks
    // ---------------------------------------------------------------------------------------------

    protected abstract WatchFaceStyle getWatchFaceStyle();

    /**
     * The time between updates while interactive. Read again before every update.
     */
    protected long getInteractiveModeUpdateRate() {
        return DEFAULT_UPDATE_RATE_MILLIS;
    }

    protected void onLayout(WatchShape shape, Rect screenBounds, WindowInsets screenInsets) {
    }

    protected void onTimeChanged(WatchFaceTime oldTime, WatchFaceTime newTime) {
    }

    protected void onDraw(Canvas canvas) {
    }

    public void onWatchModeChanged(WatchMode watchMode) {
    }

    /**
     * @param peekBounds the card's bounds on the screen, empty when no card shows
     */
    protected void onCardPeek(Rect peekBounds) {
    }

    protected void on24HourFormatChanged(boolean is24HourFormat) {
    }

    protected void onTapCommand(@WatchFaceService.TapType int tapType, int x, int y, long eventTime) {
    }

    // ---------------------------------------------------------------------------------------------
    //  State
    // ---------------------------------------------------------------------------------------------

    public int getWidth() {
        // Zero until onSurfaceChanged sets the bounds.
        return mScreenBounds.width();
    }

    public int getHeight() {
        return mScreenBounds.height();
    }

    public WatchShape getWatchShape() {
        return mWatchShape;
    }

    public WatchFaceTime getTime() {
        return mLatestTime;
    }

    public WatchMode getCurrentWatchMode() {
        return mWatchMode;
    }

    public boolean is24HourFormat() {
        return mIs24HourFormat;
    }

    /**
     * Runs the work now if the face is laid out, else right after its first onLayout.
     */
    protected void runWhenLaidOut(Runnable work) {
        if (mLayoutComplete) {
            work.run();
        } else {
            mWaitingForLayout.add(work);
        }
    }

    /**
     * Asks for a redraw. Safe from any thread, and before the engine exists.
     */
    public void invalidate() {
        // The outer check skips posting when no engine exists; the inner one checks again when the
        // post runs later on the main thread.
        if (mEngine != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mEngine != null) {
                        mEngine.invalidate();
                    }
                }
            });
        }
    }

    /**
     * Updates at the given rate while interactive.
     *
     * @param updateRateMillis the time between updates
     * @param alignToRate true to place updates on whole multiples of the rate (steady ticking),
     *                    false to start the next update one rate from now (animations)
     */
    public void startPresentingWithUpdateRate(long updateRateMillis, boolean alignToRate) {
        // The fields are set at once, but scheduling is posted so it runs on the main thread and
        // replaces any pending tick; a later mode change resets both fields.
        mPresentationRate = updateRateMillis;
        mAlignToRate = alignToRate;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                scheduleNextUpdate();
            }
        });
    }

    private void updateTimeAndInvalidate() {
        // The copy must come before setToNow overwrites the latest time, or onTimeChanged would
        // get two equal times.
        mPreviousTime.set(mLatestTime);
        mLatestTime.setToNow();
        // The 24-hour setting is read on every update, and the hook fires only when it differs
        // from the stored value.
        boolean is24HourFormat = DateFormat.is24HourFormat(this);
        if (is24HourFormat != mIs24HourFormat) {
            mIs24HourFormat = is24HourFormat;
            on24HourFormatChanged(is24HourFormat);
        }
        onTimeChanged(mPreviousTime, mLatestTime);
        // invalidate posts to the main thread, so this works the same from the tick, the broadcast
        // receiver and engine callbacks.
        invalidate();
    }

    private void scheduleNextUpdate() {
        // Removing first keeps at most one pending tick, however often this is called.
        mHandler.removeCallbacks(mUpdateRunnable);
        // Ends the chain while hidden and in every ambient mode, where the engine's time tick
        // drives updates instead.
        if (mEngine == null || !mEngine.isVisible() || mWatchMode != WatchMode.INTERACTIVE) {
            return;
        }
        long rate = mPresentationRate > 0 ? mPresentationRate : getInteractiveModeUpdateRate();
        // Clamped to at least 1 ms so neither the modulo nor postDelayed sees a zero or negative
        // rate.
        rate = Math.max(1, rate);
        // Aligned example: rate 1000 with the clock at ...250 ms gives a delay of 750, landing on
        // the next whole second; unaligned, the delay is simply 1000.
        long delay = mAlignToRate ? rate - (System.currentTimeMillis() % rate) : rate;
        mHandler.postDelayed(mUpdateRunnable, delay);
    }

    private void setWatchMode(WatchMode watchMode) {
        if (watchMode != mWatchMode) {
            mWatchMode = watchMode;
            // A new mode drops any presentation rate, so a face that wants to animate again must
            // call startPresentingWithUpdateRate after the change.
            mPresentationRate = 0;
            mAlignToRate = true;
            if (mLayoutComplete) {
                onWatchModeChanged(watchMode);
            }
            // Updates straight away so the new mode draws with the current time, not the last
            // tick's.
            updateTimeAndInvalidate();
        }
        // Runs even when the mode is unchanged, to restart or end the tick chain.
        scheduleNextUpdate();
    }

    /**
     * Each callback updates the shared state before calling a hook, so hooks read fresh values.
     */
    private class WatchFaceEngine extends CanvasWatchFaceService.Engine {

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);
            // Seeding the format here keeps the first update from reporting a format change; both
            // times start equal.
            mIs24HourFormat = DateFormat.is24HourFormat(WatchFace.this);
            mLatestTime.setToNow();
            mPreviousTime.set(mLatestTime);
            setWatchFaceStyle(getWatchFaceStyle());
        }

        @Override
        public void onApplyWindowInsets(WindowInsets insets) {
            super.onApplyWindowInsets(insets);
            mScreenInsets = insets;
            // Any screen that is not round counts as SQUARE.
            mWatchShape = insets.isRound() ? WatchShape.CIRCLE : WatchShape.SQUARE;
            // The style may depend on the shape.
            setWatchFaceStyle(getWatchFaceStyle());
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            // Bounds always start at 0,0; onLayout gets a copy, so changes the hook makes do not
            // reach the stored bounds.
            mScreenBounds.set(0, 0, width, height);
            // Refreshes the time so onLayout and the queued work below see the current time.
            mLatestTime.setToNow();
            onLayout(mWatchShape, new Rect(mScreenBounds), mScreenInsets);
            mLayoutComplete = true;
            // Cleared before running; mLayoutComplete is already true, so runWhenLaidOut calls
            // made by this work run at once instead of joining the list.
            List<Runnable> waiting = new ArrayList<>(mWaitingForLayout);
            mWaitingForLayout.clear();
            for (Runnable work : waiting) {
                work.run();
            }
            invalidate();
        }

        @Override
        public void onPropertiesChanged(Bundle properties) {
            super.onPropertiesChanged(properties);
            mLowBitAmbient = properties.getBoolean(PROPERTY_LOW_BIT_AMBIENT, false);
            mBurnInProtection = properties.getBoolean(PROPERTY_BURN_IN_PROTECTION, false);
            // Outside ambient the mode stays INTERACTIVE; the stored flags take effect at the next
            // switch to ambient.
            if (isInAmbientMode()) {
                setWatchMode(WatchMode.from(true, mLowBitAmbient, mBurnInProtection));
            }
        }

        @Override
        public void onAmbientModeChanged(boolean inAmbientMode) {
            super.onAmbientModeChanged(inAmbientMode);
            // For example, ambient with low-bit set and burn-in clear gives LOW_BIT; leaving
            // ambient gives INTERACTIVE whatever the flags.
            setWatchMode(WatchMode.from(inAmbientMode, mLowBitAmbient, mBurnInProtection));
        }

        @Override
        public void onTimeTick() {
            super.onTimeTick();
            // In ambient modes this tick, at least once a minute, is the regular update, since the
            // handler chain is stopped there.
            updateTimeAndInvalidate();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            // Time and zone broadcasts are heard only while the face is visible.
            if (visible && !mTimeReceiverRegistered) {
                IntentFilter filter = new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED);
                filter.addAction(Intent.ACTION_TIME_CHANGED);
                registerReceiver(mTimeReceiver, filter);
                mTimeReceiverRegistered = true;
            } else if (!visible && mTimeReceiverRegistered) {
                unregisterReceiver(mTimeReceiver);
                mTimeReceiverRegistered = false;
            }
            if (visible) {
                // Catches up on time that passed while hidden before the tick chain restarts.
                updateTimeAndInvalidate();
            }
            scheduleNextUpdate();
        }

        @Override
        public void onPeekCardPositionUpdate(Rect rect) {
            super.onPeekCardPositionUpdate(rect);
            // Peeks before layout are dropped; the hook gets a copy of the rect.
            if (mLayoutComplete) {
                onCardPeek(new Rect(rect));
                invalidate();
            }
        }

        @Override
        public void onTapCommand(int tapType, int x, int y, long eventTime) {
            if (mLayoutComplete) {
                WatchFace.this.onTapCommand(tapType, x, y, eventTime);
            }
        }

        @Override
        public void onDraw(Canvas canvas, Rect bounds) {
            // The bounds argument is not used; hooks size their drawing from getWidth and
            // getHeight set at layout.
            if (mLayoutComplete) {
                WatchFace.this.onDraw(canvas);
            }
        }

        @Override
        public void onDestroy() {
            // Drops every pending tick and posted redraw so none runs after the engine is gone.
            mHandler.removeCallbacksAndMessages(null);
            if (mTimeReceiverRegistered) {
                unregisterReceiver(mTimeReceiver);
                mTimeReceiverRegistered = false;
            }
            super.onDestroy();
        }
    }
}
