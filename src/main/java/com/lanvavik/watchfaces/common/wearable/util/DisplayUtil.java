package com.lanvavik.watchfaces.common.wearable.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;

import com.lanvavik.clockwise.wearable.WatchFace;

/**
 * Sizes for watch faces. Dimens are designed for a 160 px wide screen and scale with the face:
 * a 20 px dimen on a 320 px wide face gives 40.
 */
public class DisplayUtil {
    private static final float DESIGN_WIDTH = 160f;

    public static float getPixels(Context context, int dimenResId) {
        float width = context instanceof WatchFace
                ? ((WatchFace) context).getWidth()
                : context.getResources().getDisplayMetrics().widthPixels;
        return getPixels(context.getResources(), dimenResId, width);
    }

    public static float getPixels(Resources resources, int dimenResId, float screenDimension) {
        return resources.getDimensionPixelSize(dimenResId) / DESIGN_WIDTH * screenDimension;
    }

    public static void clearCanvas(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    }
}
