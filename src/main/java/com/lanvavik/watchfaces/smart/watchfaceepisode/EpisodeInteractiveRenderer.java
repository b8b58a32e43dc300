/*
 * Draws the Episode face in interactive mode. init builds a fixed grey gradient. Every
 * updateColors call replaces it with a vertical gradient built from weather colors, with the
 * current conditions at the top and the next interesting conditions at the bottom. When no current
 * conditions exist, it falls back to the grey gradient. Text is white, and without permission the
 * time switches typeface and the full-color no-permission icon is drawn over the base output.
 */
package com.lanvavik.watchfaces.smart.watchfaceepisode;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;

import com.lanvavik.watchfaces.common.wearable.legacy.WatchFaceModel;
import com.lanvavik.watchfaces.common.weather.WeatherData;
import com.lanvavik.watchfaces.common.weather.WeatherDataPoint;

public class EpisodeInteractiveRenderer extends EpisodeBaseRenderer {

    private static final Typeface TIME_TEXT_NO_PERMISSION_TYPEFACE = Typeface.create("sans-serif", Typeface.NORMAL);

    /**
     * Fallback colors, lighter at the top, used whenever no current weather exists.
     */
    private int mBackgroundGradientDefaultTopColor = Color.argb(255,197,197,197);
    private int mBackgroundGradientDefaultBottomColor = Color.argb(255,120,120,120);

    /**
     * Rebuilt on every updateColors call, then attached to the face paint.
     */
    private LinearGradient mBackgroundGradient;
    private int mTextColorInteractive = Color.WHITE;

    @Override
    public void init(WatchFaceModel watchFaceModel) {
        createDefaultGradient(watchFaceModel);
    }

    private void createDefaultGradient(WatchFaceModel watchFaceModel) {
        // Runs from y = face height (stop 0, bottom color) up to y = 0 (stop 1, top color); CLAMP
        // holds the end colors beyond that range.
        mBackgroundGradient = new LinearGradient(0,
                watchFaceModel.getFaceHeight(),
                0,
                0,
                new int[]{mBackgroundGradientDefaultBottomColor, mBackgroundGradientDefaultTopColor},
                new float[]{0, 1},
                Shader.TileMode.CLAMP);
    }

    @Override
    protected void updateColors(WatchFaceModel watchFaceModel) {
        EpisodeWatchFaceModel model = (EpisodeWatchFaceModel) watchFaceModel;

        WeatherData latestData = model.getLatestWeatherData();
        if (latestData != null && latestData.getCurrentConditions() != null) {
            WeatherDataPoint currentConditions = latestData.getCurrentConditions();
            int nowColor = model.getWeatherColorForCode(currentConditions.getWeatherConditionCode());
            // Starting from the current color means the gradient is a single flat color unless a
            // qualifying next condition is found.
            int thenColor = nowColor;

            // Uses getNextUniqueConditions plus the interesting-condition test, a different lookup
            // from the getFirstDifferentWeatherEvent call behind the future weather word.
            WeatherDataPoint nextConditions = latestData.getNextUniqueConditions();
            if (nextConditions != null && EpisodeWatchFaceModel.isNextWeatherConditionInteresting(currentConditions,nextConditions)) {
                    thenColor = model.getWeatherColorForCode(nextConditions.getWeatherConditionCode());
            }

            mBackgroundGradient = new LinearGradient(0,
                    model.getFaceHeight(),
                    0,
                    0,
                    new int[]{thenColor, nowColor},
                    new float[]{0, 1},
                    Shader.TileMode.CLAMP);
        } else {
            createDefaultGradient(watchFaceModel);
        }

        // The ambient renderers clear this shader again before filling the face with a flat color.
        model.getFacePaint().setShader(mBackgroundGradient);
        model.getTimeTextPaint().setColor(mTextColorInteractive);

        if (!model.getHasPermission()) {
            model.getTimeTextPaint().setTypeface(TIME_TEXT_NO_PERMISSION_TYPEFACE);
        }

        model.getWeatherTextPaint().setColor(mTextColorInteractive);
        model.getWeatherThenTextPaint().setColor(mTextColorInteractive);

    }

    @Override
    public void drawWatchFace(Canvas canvas, WatchFaceModel watchFaceModel) {
        // The base draws face and text first, so the icon is painted on top.
        super.drawWatchFace(canvas, watchFaceModel);

        EpisodeWatchFaceModel model = (EpisodeWatchFaceModel) watchFaceModel;

        if (!model.getHasPermission()) {
            drawNoPermissionIcon(model, canvas, model.getNoPermissionIcon());
        }

    }
}
