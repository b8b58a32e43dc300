/*
 * Drives a legacy face through its WatchFaceModel and one WatchFaceRenderer per watch mode. The
 * model and the wanted renderers must be set before the first layout, because onLayout uses the
 * model without a check. The default SharedPreferences listener is registered in onCreate and
 * removed before the parent's teardown, so changed keys reach the per-key
 * onWatchFaceConfigChanged. Time ticks, mode changes and card peeks all go to whichever renderer
 * activateRenderer last chose.
 */
package com.lanvavik.watchfaces.common.wearable.legacy;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.view.WindowInsets;

import com.lanvavik.clockwise.common.WatchFaceTime;
import com.lanvavik.clockwise.common.WatchMode;
import com.lanvavik.clockwise.common.WatchShape;
import com.lanvavik.watchfaces.common.wearable.ConfigurableWatchFace;

/**
 * A face drawn from a model by one renderer per display mode. Once the surface is known the
 * engine sizes the model, initialises every renderer, and activates the renderer for the mode
 * (calling its ambientModeChanged); each change of second, minute or hour goes to the active
 * renderer's update and then to onUpdate. Settings of the watch's default SharedPreferences arrive
 * at onWatchFaceConfigChanged, one call per changed key.
 */
public abstract class LegacyWatchFace extends ConfigurableWatchFace
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Required before onLayout runs, since it is sized and passed to every renderer there.
     */
    protected WatchFaceModel mModel;
    /**
     * Stays null until the first layout. Time updates and forceUpdate return early while it is
     * null.
     */
    protected WatchFaceRenderer mActiveRenderer;

    /**
     * One slot per watch mode. Unset slots stay null and are skipped when renderers are
     * initialised.
     */
    private WatchFaceRenderer mInteractiveRenderer;
    private WatchFaceRenderer mAmbientRenderer;
    private WatchFaceRenderer mLowBitRenderer;
    private WatchFaceRenderer mScreenBurnRenderer;
    private WatchFaceRenderer mLowBitAndScreenBurnRenderer;

    public void setWatchFaceModel(WatchFaceModel model) {
        mModel = model;
    }

    public void setInteractiveRenderer(WatchFaceRenderer renderer) {
        mInteractiveRenderer = renderer;
    }

    public void setAmbientRenderer(WatchFaceRenderer renderer) {
        mAmbientRenderer = renderer;
    }

    public void setLowBitRenderer(WatchFaceRenderer renderer) {
        mLowBitRenderer = renderer;
    }

    public void setScreenBurnRenderer(WatchFaceRenderer renderer) {
        mScreenBurnRenderer = renderer;
    }

    public void setLowBitAndScreenBurnRenderer(WatchFaceRenderer renderer) {
        mLowBitAndScreenBurnRenderer = renderer;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDestroy() {
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A null key is skipped, so the per-key hook always receives a key name.
        if (key != null) {
            onWatchFaceConfigChanged(sharedPreferences, key);
        }
    }

    public void onWatchFaceConfigChanged(SharedPreferences sharedPreferences, String key) {
    }

    public void onPermissionGranted() {
    }

    public void onPermissionDenied() {
    }

    /**
     * Called after the active renderer's update, for each unit of time that changed.
     */
    protected void onUpdate(UpdateRate updateRate, WatchTime watchTime) {
    }

    /**
     * Runs the update for every unit now. Does nothing before the layout.
     */
    public void forceUpdate(WatchTime watchTime) {
        if (mActiveRenderer == null) {
            return;
        }
        // Same order as onTimeChanged, from the smallest unit to the largest.
        for (UpdateRate rate : new UpdateRate[]{UpdateRate.SECOND, UpdateRate.MINUTE, UpdateRate.HOUR}) {
            mActiveRenderer.update(rate, mModel);
            onUpdate(rate, watchTime);
        }
    }

    @Override
    protected void onLayout(WatchShape shape, Rect screenBounds, WindowInsets screenInsets) {
        super.onLayout(shape, screenBounds, screenInsets);
        // A CIRCLE shape marks the model round. Every other shape counts as not round.
        mModel.setFace(this, screenBounds, shape == WatchShape.CIRCLE);
        mModel.sizeChanged(this);
        for (WatchFaceRenderer renderer : new WatchFaceRenderer[]{mInteractiveRenderer, mAmbientRenderer,
                mLowBitRenderer, mScreenBurnRenderer, mLowBitAndScreenBurnRenderer}) {
            if (renderer != null) {
                renderer.init(mModel);
            }
        }
        // Cleared so activateRenderer treats even the same renderer as new, and calls
        // ambientModeChanged again after its re-init.
        mActiveRenderer = null;
        activateRenderer(getCurrentWatchMode());
    }

    @Override
    public void onWatchModeChanged(WatchMode watchMode) {
        super.onWatchModeChanged(watchMode);
        activateRenderer(watchMode);
    }

    private void activateRenderer(WatchMode watchMode) {
        WatchFaceRenderer renderer;
        // Modes without their own case, including the interactive one, fall back to the
        // interactive renderer.
        switch (watchMode) {
            case AMBIENT: renderer = mAmbientRenderer; break;
            case LOW_BIT: renderer = mLowBitRenderer; break;
            case BURN_IN: renderer = mScreenBurnRenderer; break;
            case LOW_BIT_BURN_IN: renderer = mLowBitAndScreenBurnRenderer; break;
            default: renderer = mInteractiveRenderer; break;
        }
        // Guards against repeating ambientModeChanged when a mode change maps to the renderer
        // already active.
        if (renderer != mActiveRenderer) {
            mActiveRenderer = renderer;
            renderer.ambientModeChanged(mModel);
        }
    }

    @Override
    protected void onTimeChanged(WatchFaceTime oldTime, WatchFaceTime newTime) {
        super.onTimeChanged(oldTime, newTime);
        if (mActiveRenderer == null) {
            return;
        }
        // Changes cascade downward. For example, 10:59:59 to 11:00:00 sets all three flags, so
        // SECOND, MINUTE and HOUR updates run in that order. A date change counts as an hour
        // change.
        boolean hourChanged = newTime.hasHourChanged(oldTime) || newTime.hasDateChanged(oldTime);
        boolean minuteChanged = hourChanged || newTime.hasMinuteChanged(oldTime);
        boolean secondChanged = minuteChanged || newTime.second != oldTime.second;
        // Read once, so every update in this tick sees the same time.
        WatchTime watchTime = WatchTime.getCurrentTime();
        if (secondChanged) {
            mActiveRenderer.update(UpdateRate.SECOND, mModel);
            onUpdate(UpdateRate.SECOND, watchTime);
        }
        if (minuteChanged) {
            mActiveRenderer.update(UpdateRate.MINUTE, mModel);
            onUpdate(UpdateRate.MINUTE, watchTime);
        }
        if (hourChanged) {
            mActiveRenderer.update(UpdateRate.HOUR, mModel);
            onUpdate(UpdateRate.HOUR, watchTime);
        }
    }

    @Override
    protected void onCardPeek(Rect peekBounds) {
        super.onCardPeek(peekBounds);
        // Empty peek bounds mean no card is showing.
        mModel.setCardVisible(!peekBounds.isEmpty());
        if (mActiveRenderer != null) {
            mActiveRenderer.cardVisibilityChanged(mModel);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mActiveRenderer.drawWatchFace(canvas, mModel);
    }
}
