/*
 * Draws the interactive face into an offscreen ARGB_8888 bitmap, then copies that bitmap onto the
 * target canvas through a zero-saturation color filter, so the ambient output keeps the
 * interactive layout but in gray.
 */
package com.lanvavik.watchfaces.smart.watchfacerunway;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.lanvavik.watchfaces.common.wearable.legacy.WatchFaceModel;

/**
 * Renders the interactive Watch Face into an offscreen bitmap and draws it desaturated (grayscale) for ambient mode.
 */
public class RunwayAmbientRenderer extends RunwayInteractiveRenderer {
    private Canvas mGrayscaleCanvas = new Canvas();
    private Bitmap mGrayscaleBitmap = null;
    private Paint mPaint = null;

    @Override
    public void drawWatchFace(Canvas canvas, WatchFaceModel model) {
        // Created once and sized from the first canvas passed in; later frames reuse it at that
        // size.
        if (mGrayscaleBitmap == null) {
            mGrayscaleBitmap = Bitmap.createBitmap(canvas.getWidth(),
                    canvas.getHeight(),
                    Bitmap.Config.ARGB_8888);
            mGrayscaleCanvas.setBitmap(mGrayscaleBitmap);
        }
        if (mPaint == null) {
            mPaint = new Paint();
            ColorMatrix colorMatrix = new ColorMatrix();
            // Saturation 0 makes the filter turn every drawn color into a gray tone.
            colorMatrix.setSaturation(0);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
            mPaint.setColorFilter(filter);
        }

        // Inherited drawing goes to the offscreen canvas, not to the target canvas.
        super.drawWatchFace(mGrayscaleCanvas, model);
        canvas.drawBitmap(mGrayscaleBitmap, 0, 0, mPaint);
    }
}
