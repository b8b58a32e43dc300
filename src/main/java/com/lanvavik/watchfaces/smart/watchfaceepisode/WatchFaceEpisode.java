/*
 * Wires the Episode face together: it installs one EpisodeWatchFaceModel and a renderer for each
 * display mode, configures the system UI style, and forwards weather, permission and tap events
 * into the model. Weather and permission changes update the model and then call invalidate so the
 * next frame shows them. Each update also drops weather older than the model's lifespan.
 */
package com.lanvavik.watchfaces.smart.watchfaceepisode;

import android.support.wearable.watchface.WatchFaceService;
import android.support.wearable.watchface.WatchFaceStyle;
import android.view.Gravity;

import com.lanvavik.clockwise.common.WatchShape;
import com.lanvavik.watchfaces.common.wearable.legacy.UpdateRate;
import com.lanvavik.watchfaces.common.wearable.legacy.WatchTime;
import com.lanvavik.watchfaces.common.weather.WeatherData;
import com.lanvavik.watchfaces.smart.WeatherWatchFace;

/**
 * Episode watch face. Extends {@link WeatherWatchFace}
 */
public class WatchFaceEpisode extends WeatherWatchFace {
    /**
     * The same instance is given to the base class in the constructor and updated by the handlers
     * below.
     */
    private final EpisodeWatchFaceModel mEpisodeWatchFaceModel = new EpisodeWatchFaceModel();

    public WatchFaceEpisode() {
        setWatchFaceModel(mEpisodeWatchFaceModel);
        // One instance serves the low-bit, burn-protection and combined modes.
        EpisodeLowBitScreenBurnRenderer episodeScreenBurnRenderer = new EpisodeLowBitScreenBurnRenderer();
        setLowBitRenderer(episodeScreenBurnRenderer);
        setScreenBurnRenderer(episodeScreenBurnRenderer);
        setLowBitAndScreenBurnRenderer(episodeScreenBurnRenderer);
        setAmbientRenderer(new EpisodeAmbientRenderer());
        setInteractiveRenderer(new EpisodeInteractiveRenderer());
    }

    @Override
    protected WatchFaceStyle getWatchFaceStyle() {
        // System UI time is hidden, and tap events are enabled, which onTapCommand relies on.
        final WatchFaceStyle.Builder builder = new WatchFaceStyle.Builder(this)
                .setCardPeekMode(WatchFaceStyle.PEEK_MODE_VARIABLE)
                .setAmbientPeekMode(WatchFaceStyle.AMBIENT_PEEK_MODE_HIDDEN)
                .setPeekOpacityMode(WatchFaceStyle.PEEK_OPACITY_MODE_OPAQUE)
                .setCardProgressMode(WatchFaceStyle.PROGRESS_MODE_NONE)
                .setBackgroundVisibility(WatchFaceStyle.BACKGROUND_VISIBILITY_INTERRUPTIVE)
                .setViewProtection(0)
                .setShowSystemUiTime(false)
                .setAcceptsTapEvents(true);

        // Round screens place the hotword indicator and status bar at the left middle, other
        // shapes at the top left.
        if (getWatchShape() == WatchShape.CIRCLE) {
            builder.setHotwordIndicatorGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL)
                   .setStatusBarGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }
        else {
            builder.setHotwordIndicatorGravity(Gravity.LEFT | Gravity.TOP)
                   .setStatusBarGravity(Gravity.LEFT | Gravity.TOP);
        }

        return builder.build();
    }

    @Override
    protected long getInteractiveModeUpdateRate() {
        // Interactive mode redraws once per second.
        return UpdateRate.SECOND.millis;
    }

    @Override
    protected void onUpdate(UpdateRate updateRate, WatchTime watchTime) {
        super.onUpdate(updateRate, watchTime);
        // Runs after the base update, so stale weather is dropped within one update of expiring.
        mEpisodeWatchFaceModel.checkWeatherValidity();
    }

    @Override
    protected void onWeatherDataChanged(WeatherData weatherData) {
        // Receiving data means access was available, so the flag is set before the weather is
        // stored.
        mEpisodeWatchFaceModel.setHasPermission(true);
        mEpisodeWatchFaceModel.setWeather(weatherData);
        invalidate();
    }

    @Override
    public void onPermissionGranted() {
        mEpisodeWatchFaceModel.setHasPermission(true);
        invalidate();
    }

    @Override
    public void onPermissionDenied() {
        mEpisodeWatchFaceModel.setHasPermission(false);
        invalidate();
    }

    //// Taps

    @Override
    protected void onTapCommand(@WatchFaceService.TapType int tapType, int x, int y, long eventTime) {
        switch (tapType) {
            case WatchFaceService.TAP_TYPE_TAP:
                // A plain tap only acts while permission is missing, retrying the weather request;
                // with permission the tap is consumed without reaching the base class.
                if (!mEpisodeWatchFaceModel.getHasPermission()) {
                    requestWeather();
                }
                break;
            default:
                // Every other tap type goes to the base class unchanged.
                super.onTapCommand(tapType, x, y, eventTime);
                break;
        }
    }
}
