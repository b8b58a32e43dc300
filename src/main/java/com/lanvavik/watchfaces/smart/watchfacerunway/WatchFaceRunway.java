/*
 * Runs the runway watch face. It gives the base face a RunwayWatchFaceModel and renderers and
 * forwards weather and permission events into that model. After each change it asks the active
 * renderer to rebuild its weather icons and then redraws. A tap with permission toggles the
 * temperature display and plays the tap animation; turning temperature on also schedules a revert
 * three seconds later on a background Timer, whose task posts the work back to the main thread. As
 * the tap animation's listener it raises the update rate to continuous while an animation runs and
 * returns to once per second afterwards.
 */
package com.lanvavik.watchfaces.smart.watchfacerunway;

import android.os.Handler;
import android.os.Looper;
import android.support.wearable.watchface.WatchFaceService;
import android.support.wearable.watchface.WatchFaceStyle;
import android.view.Gravity;

import com.google.android.gms.wearable.DataMap;
import com.lanvavik.clockwise.common.WatchShape;
import com.lanvavik.watchfaces.common.wearable.animation.WatchFaceTapAnimationListener;
import com.lanvavik.watchfaces.common.wearable.legacy.UpdateRate;
import com.lanvavik.watchfaces.common.wearable.legacy.WatchTime;
import com.lanvavik.watchfaces.common.weather.WeatherData;
import com.lanvavik.watchfaces.smart.WeatherWatchFace;
import com.lanvavik.watchfaces.smart.common.Constants;

import java.util.Timer;
import java.util.TimerTask;

public class WatchFaceRunway extends WeatherWatchFace implements WatchFaceTapAnimationListener {

    /**
     * Delay in milliseconds, as Timer.schedule expects, before a temperature display started by a
     * tap is reverted.
     */
    private static final long TAP_ANIMATION_TIMEOUT = 3000;

    private final RunwayWatchFaceModel mRunwayWatchFaceModel = new RunwayWatchFaceModel();

    /**
     * One low-bit/screen-burn renderer instance serves screen burn, low bit and both combined;
     * ambient and interactive modes each get their own renderer.
     */
    public WatchFaceRunway() {
        setWatchFaceModel(mRunwayWatchFaceModel);
        RunwayLowBitScreenBurnRenderer lowBitScreenBurnRenderer = new RunwayLowBitScreenBurnRenderer();
        setScreenBurnRenderer(lowBitScreenBurnRenderer);
        setLowBitRenderer(lowBitScreenBurnRenderer);
        setLowBitAndScreenBurnRenderer(lowBitScreenBurnRenderer);
        RunwayAmbientRenderer ambientRenderer = new RunwayAmbientRenderer();
        setAmbientRenderer(ambientRenderer);
        RunwayInteractiveRenderer interactiveRenderer = new RunwayInteractiveRenderer();
        setInteractiveRenderer(interactiveRenderer);
    }

    @Override
    protected WatchFaceStyle getWatchFaceStyle() {
        WatchFaceStyle.Builder builder = new WatchFaceStyle.Builder(this)
                .setAmbientPeekMode(WatchFaceStyle.AMBIENT_PEEK_MODE_HIDDEN)
                .setPeekOpacityMode(WatchFaceStyle.PEEK_OPACITY_MODE_OPAQUE)
                .setCardProgressMode(WatchFaceStyle.PROGRESS_MODE_NONE)
                .setBackgroundVisibility(WatchFaceStyle.BACKGROUND_VISIBILITY_INTERRUPTIVE)
                .setViewProtection(WatchFaceStyle.PROTECT_STATUS_BAR | WatchFaceStyle.PROTECT_HOTWORD_INDICATOR)
                .setShowSystemUiTime(false)
                .setHotwordIndicatorGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL)
                .setStatusBarGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL)
                .setAcceptsTapEvents(true);
        // Round screens get variable card peek, every other shape a short one.
        if (getWatchShape() == WatchShape.CIRCLE) {
            builder.setCardPeekMode(WatchFaceStyle.PEEK_MODE_VARIABLE);
        } else {
            builder.setCardPeekMode(WatchFaceStyle.PEEK_MODE_SHORT);
        }
        return builder.build();
    }

    @Override
    protected long getInteractiveModeUpdateRate() {
        return UpdateRate.SECOND.millis;
    }

    @Override
    protected void onWeatherDataChanged(WeatherData weatherData) {
        // Arriving weather data sets the permission flag to true before the data is stored,
        // clearing the no-permission state; the cast requires the active renderer to be a
        // RunwayBaseRenderer.
        mRunwayWatchFaceModel.setHasPermission(true);
        mRunwayWatchFaceModel.setLatestWeather(weatherData);
        ((RunwayBaseRenderer) mActiveRenderer).updateWeatherIcons(mRunwayWatchFaceModel, false);
        invalidate();
    }

    @Override
    public void onPermissionGranted() {
        mRunwayWatchFaceModel.setHasPermission(true);
        ((RunwayBaseRenderer) mActiveRenderer).updateWeatherIcons(mRunwayWatchFaceModel, false);
        invalidate();
    }

    @Override
    public void onPermissionDenied() {
        // The same icon refresh as a grant, but with the flag false so the model reports no
        // permission.
        mRunwayWatchFaceModel.setHasPermission(false);
        ((RunwayBaseRenderer) mActiveRenderer).updateWeatherIcons(mRunwayWatchFaceModel, false);
        invalidate();
    }

    private TimerTask mTapTimeoutTimerTask;
    /**
     * One Timer thread serves every revert; each tap cancels the previous task, so at most one
     * revert is pending.
     */
    private Timer mTapTimeoutTimer = new Timer();
    /**
     * Bound to the main looper so the Timer's task can hand its work to the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onDestroy() {
        // Cancelling the Timer discards any pending revert and ends its thread.
        mTapTimeoutTimer.cancel();
        super.onDestroy();
    }

    @Override
    protected void onTapCommand(@WatchFaceService.TapType int tapType, final int tapX, final int tapY, long eventTime) {
        switch (tapType) {
            case WatchFaceService.TAP_TYPE_TAP:
                // Without permission a tap only requests weather and does not toggle the display.
                if (!mRunwayWatchFaceModel.getHasPermission()) {
                    requestWeather();
                } else {

                    // Cancels any pending revert so it cannot undo the state this tap sets;
                    // cancelling a task that already ran has no effect.
                    if (mTapTimeoutTimerTask != null) {
                        mTapTimeoutTimerTask.cancel();
                    }

                    boolean showingTemp = mRunwayWatchFaceModel.getShowTemp();
                    mRunwayWatchFaceModel.setShowTemp(!showingTemp);
                    mRunwayWatchFaceModel.getTapAnimation().onTap(tapX, tapY);
                    mRunwayWatchFaceModel.getTapAnimation().tryAnimatingForTap();
                    ((RunwayBaseRenderer) mActiveRenderer).updateWeatherIcons(mRunwayWatchFaceModel, true);
                    invalidate();

                    // Only turning temperature on schedules a revert. Trace: a tap at 0 s shows it
                    // and schedules a revert at 3 s; a second tap at 1 s hides it and cancels that
                    // revert without scheduling another.
                    if (!showingTemp) {
                        // java.util.Timer runs this task on its own background thread, so it
                        // hands the revert to the main thread, where the face draws and takes taps.
                        mTapTimeoutTimerTask = new TimerTask() {
                            @Override
                            public void run() {
                                mMainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mRunwayWatchFaceModel.setShowTemp(false);
                                        // The revert replays the animation at the original tap's
                                        // coordinates, captured through the final parameters.
                                        mRunwayWatchFaceModel.getTapAnimation().onTap(tapX, tapY);
                                        mRunwayWatchFaceModel.getTapAnimation().tryAnimatingForTap();
                                        ((RunwayBaseRenderer) mActiveRenderer).updateWeatherIcons(mRunwayWatchFaceModel, true);
                                        invalidate();
                                    }
                                });
                            }
                        };
                        mTapTimeoutTimer.schedule(mTapTimeoutTimerTask, TAP_ANIMATION_TIMEOUT);
                    }
                }
                break;
            default:
                super.onTapCommand(tapType, tapX, tapY, eventTime);
                break;
        }

    }

    @Override
    public void onWatchFaceConfigChanged(DataMap config) {
        // A missing key falls back to the default, and an unchanged value does nothing, so a
        // repeated config causes no redraw.
        int measurementUnits = config.getInt(Constants.Runway.PREF_MEASUREMENT, Constants.Runway.DEFAULT_MEASUREMENT);
        if (measurementUnits != mRunwayWatchFaceModel.getMeasurementUnits()) {
            mRunwayWatchFaceModel.setMeasurementUnits(measurementUnits);
            forceUpdate(WatchTime.getCurrentTime());
            invalidate();
        }
    }

    @Override
    public void onAnimationStarted(long animationDurationMilliseconds) {
        // While an animation runs the face redraws continuously.
        startPresentingWithUpdateRate(UpdateRate.CONTINUOUS.millis, false);
    }

    @Override
    public void onAnimationNotRunning() {
        // Back to one update per second, matching getInteractiveModeUpdateRate.
        startPresentingWithUpdateRate(UpdateRate.SECOND.millis, true);
    }
}
