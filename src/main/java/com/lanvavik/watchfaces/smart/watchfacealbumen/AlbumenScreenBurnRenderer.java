/*
 * Draws the screen-burn variant of the face. It reuses the inherited background and face drawing.
 * It then outlines the hour and minute hands by drawing each in the hand paint and covering it
 * with a shorter, narrower black line. It adds a white-ringed black center dot, and an icon while
 * the model reports no permission. Hand lengths, stroke widths and the black overlay paint all
 * come from AlbumenWatchFaceModel, so the model must have been sized and initialised before
 * drawing.
 */
package com.lanvavik.watchfaces.smart.watchfacealbumen;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import com.lanvavik.clockwise.common.util.GeometryUtil;
import com.lanvavik.watchfaces.common.wearable.legacy.WatchFaceModel;
import com.lanvavik.watchfaces.common.wearable.legacy.WatchTime;

public class AlbumenScreenBurnRenderer extends AlbumenAmbientRenderer {

    /**
     * Pixels cut from each hand's length for the black overlay, so the hand paint stays visible
     * past the overlay's end. For example, a 60 px hour hand gets a 58 px overlay.
     */
    private static final int HAND_OVERLAY_MARGIN = 2;

    @Override
    public void drawWatchFace(Canvas canvas, WatchFaceModel watchFaceModel) {
        // The cast throws ClassCastException if the renderer is given any model other than
        // AlbumenWatchFaceModel.
        AlbumenWatchFaceModel watchFaceModelCasted = (AlbumenWatchFaceModel) watchFaceModel;
        drawBackground(canvas, watchFaceModel);

        // Face
        drawAlbumen(canvas, watchFaceModel);

        // Borders around clock hands
        float hourDegrees = WatchTime.getCurrentTime().getHourDegreesContinuous();
        // The full-length line is drawn first in the hand paint; the shorter black line drawn over
        // it hollows the hand out. Swapping the two draws would hide the black overlay under the
        // hand.
        PointF endPoint = GeometryUtil.getPointOnCircle(watchFaceModelCasted.getHourHandLength(), hourDegrees, watchFaceModelCasted.getCenter());
        canvas.drawLine(watchFaceModelCasted.getCenterX(), watchFaceModelCasted.getCenterY(), endPoint.x, endPoint.y, watchFaceModelCasted.getHourMinuteHandPaint());
        endPoint = GeometryUtil.getPointOnCircle(watchFaceModelCasted.getHourHandLength() - HAND_OVERLAY_MARGIN, hourDegrees, watchFaceModelCasted.getCenter());
        canvas.drawLine(watchFaceModelCasted.getCenterX(), watchFaceModelCasted.getCenterY(), endPoint.x, endPoint.y, watchFaceModelCasted.getHourMinuteHandScreenBurnPaint());

        // The minute hand is outlined the same way, using its own angle and length.
        float minuteDegrees = WatchTime.getCurrentTime().getMinuteDegreesContinuous();
        endPoint = GeometryUtil.getPointOnCircle(watchFaceModelCasted.getMinuteHandLength(), minuteDegrees, watchFaceModelCasted.getCenter());
        canvas.drawLine(watchFaceModelCasted.getCenterX(), watchFaceModelCasted.getCenterY(), endPoint.x, endPoint.y, watchFaceModelCasted.getHourMinuteHandPaint());
        endPoint = GeometryUtil.getPointOnCircle(watchFaceModelCasted.getMinuteHandLength() - HAND_OVERLAY_MARGIN, minuteDegrees, watchFaceModelCasted.getCenter());
        canvas.drawLine(watchFaceModelCasted.getCenterX(), watchFaceModelCasted.getCenterY(), endPoint.x, endPoint.y, watchFaceModelCasted.getHourMinuteHandScreenBurnPaint());

        // Center dot
        watchFaceModelCasted.getHandDotPaint().setStyle(Paint.Style.STROKE);
        watchFaceModelCasted.getHandDotPaint().setStrokeWidth(watchFaceModelCasted.getOutlineStrokeWidth());
        watchFaceModelCasted.getHandDotPaint().setColor(Color.WHITE);
        canvas.drawCircle(watchFaceModelCasted.getCenterX(), watchFaceModelCasted.getCenterY(), watchFaceModelCasted.getCenterDotRadius(), watchFaceModelCasted.getHandDotPaint());
        // This leaves the dot paint set to black fill, which other users of the shared paint will
        // see.
        watchFaceModelCasted.getHandDotPaint().setStyle(Paint.Style.FILL);
        watchFaceModelCasted.getHandDotPaint().setColor(Color.BLACK);
        canvas.drawCircle(watchFaceModelCasted.getCenterX(), watchFaceModelCasted.getCenterY(), watchFaceModelCasted.getCenterDotRadius(), watchFaceModelCasted.getHandDotPaint());

        if (!watchFaceModelCasted.hasPermission()) {
            drawNoPermissionIcon(watchFaceModelCasted, canvas, watchFaceModelCasted.getNoPermissionIcon());
        }

    }

    @Override
    protected void updateColors(WatchFaceModel watchFaceModel) {
        // The parent's colour update runs first; the dot paint is then switched back to stroke
        // style.
        super.updateColors(watchFaceModel);

        AlbumenWatchFaceModel watchFaceModelCasted = (AlbumenWatchFaceModel) watchFaceModel;
        watchFaceModelCasted.getHandDotPaint().setStyle(Paint.Style.STROKE);
    }

}
