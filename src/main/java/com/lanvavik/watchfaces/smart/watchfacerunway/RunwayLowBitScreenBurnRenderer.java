package com.lanvavik.watchfaces.smart.watchfacerunway;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.lanvavik.watchfaces.common.wearable.legacy.WatchFaceModel;
import com.wnafee.vector.compat.VectorDrawable;

/**
 * Renders the Watch Face in a ambient bitmap state, which is made up of only blacks and whites.
 */
public class RunwayLowBitScreenBurnRenderer extends RunwayBaseRenderer {
    private static final String TAG = "RunwayLowBitScreenBurnRenderer";

    private static final int PRIMARY_COLOR = 0xff000000;
    private static final int SECONDARY_COLOR = 0xffffffff;

    /**
     * Every paint is either black or white. The data circle background matches the face
     * background, so only strokes and text show.
     */
    @Override
    protected void updateColors(WatchFaceModel model) {
        RunwayWatchFaceModel watchFaceModel = (RunwayWatchFaceModel)model;

        watchFaceModel.getBackgroundFillPaint().setColor(PRIMARY_COLOR);
        watchFaceModel.getHourTextPaint().setColor(SECONDARY_COLOR);

        watchFaceModel.getHourCircleBackgroundPaint().setColor(PRIMARY_COLOR);
        watchFaceModel.getDataCircleBackgroundPaint().setColor(PRIMARY_COLOR);
        watchFaceModel.getDataSeparatorStrokePaint().setColor(SECONDARY_COLOR);

        watchFaceModel.getTimeTextPaint().setColor(SECONDARY_COLOR);
        watchFaceModel.getTimeCircleFillPaint().setColor(PRIMARY_COLOR);
        watchFaceModel.getTimeCircleStrokePaint().setColor(SECONDARY_COLOR);
        watchFaceModel.getTimeMarkerStrokePaint().setColor(SECONDARY_COLOR);
    }

    /**
     * Renders the model's contents to the provided Canvas.
     *
     * @param canvas Canvas to render model contents to.
     * @param model  Model to render.
     */
    @Override
    public void drawWatchFace(Canvas canvas, WatchFaceModel model) {
        // The hour circle stroke is drawn after the parent so it sits on top of the parent's
        // drawing.
        super.drawWatchFace(canvas, model);

        RunwayWatchFaceModel watchFaceModel = (RunwayWatchFaceModel) model;
        drawHourCircleStroke(canvas, watchFaceModel);
    }

    /**
     * Outlines the inner hour circle using the time circle stroke paint, which is white in this
     * mode.
     */
    private void drawHourCircleStroke(Canvas canvas, RunwayWatchFaceModel watchFaceModel) {
        float radius = watchFaceModel.getInnerHourCircleRadius();
        Paint strokePaint = watchFaceModel.getTimeCircleStrokePaint();

        canvas.drawCircle(watchFaceModel.getCenterX(), watchFaceModel.getCenterY(), radius, strokePaint);
    }

    @Override
    protected Boolean getIsLowBitScreenBurnMode() {
        return true;
    }

    /**
     * Returns the vector drawable for the no permission lowbit screen burn icon.
     */
    @Override
    protected VectorDrawable getIcon(RunwayWatchFaceModel watchFaceModel) {
        return watchFaceModel.getNoPermissionLowbitIcon();
    }
}
