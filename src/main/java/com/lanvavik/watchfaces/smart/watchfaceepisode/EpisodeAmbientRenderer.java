/*
 * Draws the Episode face in ambient mode. Before the shared base drawing runs, it removes any
 * gradient shader from the face paint, fills the face with flat grey and makes all text white.
 * Without permission it also switches the time to a light typeface and draws the low-bit
 * no-permission icon on top.
 */
package com.lanvavik.watchfaces.smart.watchfaceepisode;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;

import com.lanvavik.watchfaces.common.wearable.legacy.WatchFaceModel;

public class EpisodeAmbientRenderer extends EpisodeBaseRenderer {

    private static final Typeface TIME_TEXT_NO_PERMISSION_TYPEFACE = Typeface.create("sans-serif-light", Typeface.NORMAL);

    /**
     * Opaque mid grey, ARGB (255, 78, 78, 78).
     */
    private int mFaceColorAmbient = Color.argb(255,78,78,78);
    private int mTextColorAmbient = Color.WHITE;

    @Override
    protected void updateColors(WatchFaceModel watchFaceModel) {
        EpisodeWatchFaceModel model = (EpisodeWatchFaceModel) watchFaceModel;
        // A shader left on the paint, such as the gradient the interactive renderer installs,
        // would take precedence over the flat color set next.
        model.getFacePaint().setShader(null);
        model.getFacePaint().setColor(mFaceColorAmbient);
        model.getTimeTextPaint().setColor(mTextColorAmbient);

        if (!model.getHasPermission()) {
            model.getTimeTextPaint().setTypeface(TIME_TEXT_NO_PERMISSION_TYPEFACE);
        }

        model.getWeatherTextPaint().setColor(mTextColorAmbient);
        model.getWeatherThenTextPaint().setColor(mTextColorAmbient);
    }

    @Override
    public void drawWatchFace(Canvas canvas, WatchFaceModel watchFaceModel) {
        // The base call applies updateColors and draws face, time and weather first, so the icon
        // lands on top of them.
        super.drawWatchFace(canvas, watchFaceModel);

        EpisodeWatchFaceModel model = (EpisodeWatchFaceModel) watchFaceModel;

        if (!model.getHasPermission()) {
            drawNoPermissionIcon(model, canvas, model.getNoPermissionLowbitIcon());
        }

    }
}
