/*
 * Draws the Episode face for low-bit screens liable to burn-in. It clears any shader, fills the
 * face with pure black and makes all text white. Without permission it switches the time to a
 * light typeface and draws the low-bit no-permission icon on top of the shared base drawing.
 */
package com.lanvavik.watchfaces.smart.watchfaceepisode;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;

import com.lanvavik.watchfaces.common.wearable.legacy.WatchFaceModel;

public class EpisodeLowBitScreenBurnRenderer extends EpisodeBaseRenderer {

    private static final Typeface TIME_TEXT_NO_PERMISSION_TYPEFACE = Typeface.create("sans-serif-light", Typeface.NORMAL);

    /**
     * Black face and white text keep this mode to just two colors.
     */
    private int mFaceColorAmbient = Color.BLACK;
    private int mTextColorAmbient = Color.WHITE;

    @Override
    protected void updateColors(WatchFaceModel watchFaceModel) {
        EpisodeWatchFaceModel model = (EpisodeWatchFaceModel) watchFaceModel;
        // Clears the gradient the interactive renderer may have left on the face paint, so the
        // plain black fill takes effect.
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
        // The base pass applies updateColors and draws face, time and weather before the icon is
        // added.
        super.drawWatchFace(canvas, watchFaceModel);

        EpisodeWatchFaceModel model = (EpisodeWatchFaceModel) watchFaceModel;

        if (!model.getHasPermission()) {
            drawNoPermissionIcon(model, canvas, model.getNoPermissionLowbitIcon());
        }

    }
}
