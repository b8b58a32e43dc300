/*
 * Draws a plain analog fallback face. update pre-renders the dial, a face fill plus 60 ticks, into
 * a face-sized RGB_565 bitmap and builds the hand rectangles. draw copies that bitmap, then draws
 * the hour, minute and, optionally, second hands by rotating the canvas about the centre using
 * WatchTime. update must run before draw, because the bitmap and rectangles are null until then.
 * It must run again whenever the face size or the model's no-data dimensions change.
 */
package com.lanvavik.watchfaces.smart.watchfacenext;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import com.lanvavik.clockwise.common.util.GeometryUtil;
import com.lanvavik.clockwise.common.util.TimeUtil;
import com.lanvavik.watchfaces.common.wearable.legacy.WatchTime;
import com.lanvavik.watchfaces.common.wearable.util.DisplayUtil;

public class NextNoDataPseudoRenderer {
    /**
     * Owned by this renderer and replaced with a new bitmap on each update. The reusable canvas is
     * pointed at it.
     */
    private Bitmap mBackgroundBitmap;
    private Canvas mBackgroundBitmapCanvas;

    private RectF mHourHandRect;
    private RectF mMinuteHandRect;

    /**
     * Tick endpoints are computed once at angle 0. The tick loop reuses them by rotating the
     * canvas for each minute.
     */
    private PointF mSmallTickStartPoint;
    private PointF mSmallTickEndPoint;
    private PointF mLargeTickStartPoint;
    private PointF mLargeTickEndPoint;

    // ---------------------------------------------------------------------------------------------
    //	CTOR
    // ---------------------------------------------------------------------------------------------

    public NextNoDataPseudoRenderer() {
        mBackgroundBitmapCanvas = new Canvas();

        mSmallTickStartPoint = new PointF(0f, 0f);
        mSmallTickEndPoint = new PointF(0f, 0f);

        mLargeTickStartPoint = new PointF(0f, 0f);
        mLargeTickEndPoint = new PointF(0f, 0f);
    }

    // ---------------------------------------------------------------------------------------------
    //	PUBLIC
    // ---------------------------------------------------------------------------------------------

    public void update(NextWatchFaceModel model) {
        // RGB_565 has no alpha channel, so the dial is opaque and is later drawn with a null
        // paint.
        mBackgroundBitmap = Bitmap.createBitmap((int)model.getFaceWidth(), (int)model.getFaceHeight(), Bitmap.Config.RGB_565);
        mBackgroundBitmapCanvas.setBitmap(mBackgroundBitmap);
        generateBackgroundBitmap(mBackgroundBitmapCanvas, model);

        // Each hand lies along +x from the pivot, centred on the axis. For example, width 8 and
        // length 100 give (0, -4, 100, 4).
        mHourHandRect = new RectF(0f, model.getNodataHourWidth() * -1f * 0.5f, model.getNodataHourLength(), model.getNodataHourWidth() * 0.5f);
        mMinuteHandRect = new RectF(0f, model.getNodataMinuteWidth() * -1f * 0.5f, model.getNodataMinuteLength(), model.getNodataMinuteWidth() * 0.5f);
    }

    public void draw(boolean isInteractive, Canvas canvas, NextWatchFaceModel model) {
        canvas.drawBitmap(mBackgroundBitmap, 0, 0, null);

        drawHourHand(canvas, model);
        drawMinuteHand(canvas, model);

        // The second hand is drawn only when the caller asks for interactive output.
        if (isInteractive) {
            drawSecondHand(canvas, model);
        }
    }

    public void generateBackgroundBitmap(Canvas canvas, NextWatchFaceModel model) {
        DisplayUtil.clearCanvas(canvas);

        canvas.drawRect(model.getFaceRect(), model.getNoDataFacePaint());

        // Tick radii step inward from the edge. For example, radius 200, margin 10, small length
        // 8, gap 4 and large length 12 give small ticks from 190 to 182 and large ticks from 178
        // to 166.
        float smallTickStart = model.getFaceRadius() - model.getNodataTickEdgeMargin();
        float smallTickEnd = smallTickStart - model.getNodataTickSmallLength();
        float largeTickStart = smallTickEnd - model.getNodataTickGap();
        float largeTickEnd = largeTickStart - model.getNodataTickLargeLength();

        GeometryUtil.updatePointOnCircle(mSmallTickStartPoint, smallTickStart, 0, model.getCenter());
        GeometryUtil.updatePointOnCircle(mSmallTickEndPoint, smallTickEnd, 0, model.getCenter());
        GeometryUtil.updatePointOnCircle(mLargeTickStartPoint, largeTickStart, 0, model.getCenter());
        GeometryUtil.updatePointOnCircle(mLargeTickEndPoint, largeTickEnd, 0, model.getCenter());

        // Every minute gets a small tick. Every fifth minute, 12 in total, also gets a large tick
        // further in.
        for (int m = 0; m < 60; m++) {
            float degrees = TimeUtil.getMinuteDegrees(m);

            canvas.save();
            // Each iteration rotates about the centre, and the save/restore stops rotations from
            // accumulating across iterations.
            canvas.rotate(degrees, model.getCenterX(), model.getCenterY());

            canvas.drawLine(mSmallTickStartPoint.x, mSmallTickStartPoint.y, mSmallTickEndPoint.x, mSmallTickEndPoint.y, model.getNoDataTickPaint());

            if (m % 5 == 0) {
                canvas.drawLine(mLargeTickStartPoint.x, mLargeTickStartPoint.y, mLargeTickEndPoint.x, mLargeTickEndPoint.y, model.getNoDataTickPaint());
            }

            canvas.restore();
        }
    }

    // ---------------------------------------------------------------------------------------------
    //	PROTECTED
    // ---------------------------------------------------------------------------------------------

    protected void drawSecondHand(Canvas canvas, NextWatchFaceModel model) {
        canvas.save();
        canvas.translate(model.getCenterX(), model.getCenterY());
        // The hand lies along +x, so subtracting 90 makes a 0° reading point straight up. The
        // second is truncated to a whole number, so the hand moves in one-second steps.
        canvas.rotate(TimeUtil.getSecondDegrees((int) (WatchTime.getCurrentTime().getSecond())) - 90, 0, 0);
        canvas.drawLine(0, 0, model.getNodataSecondLength(), 0, model.getNoDataSecondHandPaint());
        canvas.restore();
    }

    protected void drawMinuteHand(Canvas canvas, NextWatchFaceModel model) {
        canvas.save();
        canvas.translate(model.getCenterX(), model.getCenterY());
        // The same -90 offset turns the +x-aligned hand so that 0° points up.
        canvas.rotate(WatchTime.getCurrentTime().getMinuteDegreesContinuous() - 90,0, 0);
        // A corner radius of half the height gives the hand fully rounded ends.
        canvas.drawRoundRect(mMinuteHandRect, mMinuteHandRect.height() * 0.5f, mMinuteHandRect.height() * 0.5f, model.getNoDataHandPaint());
        canvas.restore();
    }

    protected void drawHourHand(Canvas canvas, NextWatchFaceModel model) {
        canvas.save();
        canvas.translate(model.getCenterX(), model.getCenterY());
        canvas.rotate(WatchTime.getCurrentTime().getHourDegreesContinuous() - 90,0, 0);
        // Drawn before the minute hand in draw, so the minute hand paints over it where they
        // overlap.
        canvas.drawRoundRect(mHourHandRect, mHourHandRect.height() * 0.5f, mHourHandRect.height() * 0.5f, model.getNoDataHandPaint());
        canvas.restore();
    }
}
