/*
 * Holds the drawing helpers and lifecycle hooks shared by the renderers in this package, and every
 * model it receives is cast to NextWatchFaceModel. Both init and ambient-mode changes route to
 * updateColors, which each subclass overrides to push its own colour set into the model. Card
 * visibility callbacks become peek-mode transitions, and the hook fires only when the state
 * actually flips. The draw helpers take their text, positions, bitmaps and paints from the model,
 * so the model must already hold computed layout before any of them runs.
 */
package com.lanvavik.watchfaces.smart.watchfacenext;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.lanvavik.watchfaces.common.wearable.legacy.WatchFaceModel;
import com.lanvavik.watchfaces.common.wearable.legacy.WatchFaceRenderer;

public class NextBaseRenderer extends WatchFaceRenderer {
    /**
     * Last peek state passed to peekModeChanged. It starts false, so a card that is already
     * visible on the first callback counts as a change.
     */
    protected boolean mIsInPeekMode = false;

    // ---------------------------------------------------------------------------------------------
    //	PROTECTED
    // ---------------------------------------------------------------------------------------------

    protected static void drawNextEventTime(Canvas canvas, NextWatchFaceModel model) {
        // The prerendered time bitmap is drawn only when an event exists. It uses the same
        // vertical text offset that drawNextEventDescription applies, so the time and the title
        // move together.
        if (model.getNextEvent() != null) {
            canvas.drawBitmap(model.getMaskTimeBitmap(), 0, model.getCurrentVerticalTextOffset(), null);
        }
    }

    protected static void drawCurrentTime(Canvas canvas, NextWatchFaceModel model) {
        RectF textContainer = model.getCurrentTimeBoxBounds();
        canvas.drawRoundRect(textContainer, model.getCurrentTimeBoxCornerRadius(), model.getCurrentTimeBoxCornerRadius(), model.getCurrentTimeBoxPaint());
        Paint timeTextPaint = model.getCurrentTimeTextPaint();
        // Ascent is negative and descent is positive, so their mean is the distance from the
        // baseline to the middle of the glyphs. For example, ascent -30 and descent 10 give -10,
        // and the baseline lands 10 px below the box centre, which centres the text vertically.
        float timeTextPixelsFromBaselineToCenter = (timeTextPaint.descent() + timeTextPaint.ascent()) / 2f;
        canvas.drawText(model.getCurrentTimeText(), textContainer.centerX(), textContainer.centerY() - timeTextPixelsFromBaselineToCenter, timeTextPaint);
    }

    // ---------------------------------------------------------------------------------------------
    //	OVERRIDES
    // ---------------------------------------------------------------------------------------------

    @Override
    protected void cardVisibilityChanged(WatchFaceModel model) {
        super.cardVisibilityChanged(model);
        NextWatchFaceModel wfModel = (NextWatchFaceModel) model;
        // A visible card is treated as peek mode.
        boolean newPeekMode = wfModel.isCardVisible();

        // Repeated callbacks with an unchanged visibility do not call the hook again.
        if (mIsInPeekMode != newPeekMode) {
            mIsInPeekMode = newPeekMode;
            peekModeChanged(newPeekMode, wfModel);
        }
    }

    @Override
    public void init(WatchFaceModel model) {
        // Colours are computed once at start so the first frame already has the mode's paints.
        updateColors(model);
    }

    @Override
    public void ambientModeChanged(WatchFaceModel model) {
        // Entering or leaving ambient mode needs the same colour recomputation as init.
        updateColors(model);
    }

    protected void drawNextEventDescription(Canvas canvas, NextWatchFaceModel model) {
        String textLine1 = model.getCurrentTitleLine1();
        PointF positionLine1 = model.getCurrentTitlePositionLine1();

        // The translation covers every line drawn below. The restore at the end removes it, so any
        // shift the caller applied beforehand stays intact.
        canvas.save();
        canvas.translate(0, model.getCurrentVerticalTextOffset());

        // The second title line is drawn only when the first one was. The grouped-events text is
        // checked on its own and can appear without a title.
        if (textLine1 != null && positionLine1 != null) {
            canvas.drawText(textLine1, positionLine1.x, positionLine1.y, model.getCurrentEventDescriptionPaintLine1());

            String textLine2 = model.getCurrentTitleLine2();
            PointF positionLine2 = model.getCurrentTitlePositionLine2();

            if (textLine2 != null && positionLine2 != null) {
                canvas.drawText(textLine2, positionLine2.x, positionLine2.y, model.getCurrentEventDescriptionPaintLine2());
            }
        }

        String groupedEventsText = model.getCurrentGroupedEventsText();
        PointF groupedEventsPosition = model.getCurrentGroupedEventsPosition();

        if (groupedEventsText != null && groupedEventsPosition != null) {
            canvas.drawText(groupedEventsText, groupedEventsPosition.x, groupedEventsPosition.y, model.getGroupedEventsTextPaint());
        }

        canvas.restore();
    }

    /**
     * Fills the whole face rectangle with the model's face paint, whatever colour or shader
     * updateColors left on it.
     */
    protected void drawBackground(Canvas canvas, NextWatchFaceModel model, int gradient) {
        canvas.drawRect(model.getFaceRect(), model.getFacePaint());
    }

    /**
     * Empty by default. Subclasses override it to react when peek mode starts or ends.
     */
    protected void peekModeChanged(boolean newIsInPeekMode, NextWatchFaceModel model) {

    }

    protected void drawNoPermission(NextWatchFaceModel model, Canvas canvas) {
        float iconLeft = model.getNoPermissionIconCenterLeftPoint().x;
        // The stored point marks the icon's vertical middle, so half the icon height is
        // subtracted. For example, y 100 with a 24 px tall icon gives top 88. The translate then
        // moves the drawable, which draws within its own bounds, to that spot.
        float iconTop = model.getNoPermissionIconCenterLeftPoint().y - model.getNoPermissionIcon().getBounds().height() * 0.5f;
        canvas.save();
        canvas.translate(iconLeft, iconTop);
        model.getNoPermissionIcon().draw(canvas);
        canvas.restore();

        // Drawn after the restore, so the text uses absolute face coordinates rather than the
        // icon's translation.
        canvas.drawText(model.getNoPermissionText(), model.getNoPermissionTextBottomLeftPoint().x, model.getNoPermissionTextBottomLeftPoint().y, model.getNoPermissionTextPaint());
    }
}
