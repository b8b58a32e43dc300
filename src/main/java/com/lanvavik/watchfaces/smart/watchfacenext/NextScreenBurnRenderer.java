/*
 * Renders the reduced low-bit face. On minute and hour ticks it refreshes events and ambient
 * state. It draws the same three layouts as the interactive renderer, but never a second hand, and
 * its background is the base class's flat face fill. Colours come from applyLowBitSettings through
 * updateColors, which the base init and ambient-mode change trigger.
 */
package com.lanvavik.watchfaces.smart.watchfacenext;

import android.graphics.Canvas;

import com.lanvavik.clockwise.common.WatchMode;
import com.lanvavik.watchfaces.common.wearable.legacy.UpdateRate;
import com.lanvavik.watchfaces.common.wearable.legacy.WatchFaceModel;

public class NextScreenBurnRenderer extends NextBaseRenderer {

    // ---------------------------------------------------------------------------------------------
    //	OVERRIDES
    // ---------------------------------------------------------------------------------------------

    @Override
    public void update(UpdateRate rate, WatchFaceModel model) {
        super.update(rate, model);
        NextWatchFaceModel wfModel = (NextWatchFaceModel) model;

        // SECOND ticks do not refresh events here. Only MINUTE and HOUR do.
        if (rate == UpdateRate.MINUTE || rate == UpdateRate.HOUR) {
            wfModel.updateEvents();
            wfModel.updateState(WatchMode.AMBIENT);
        }
    }

    @Override
    public void drawWatchFace(Canvas canvas, WatchFaceModel model) {
        NextWatchFaceModel wfModel = (NextWatchFaceModel) model;

        // false keeps the second hand off under the permission message too, since this face is not
        // redrawn every second.
        if (!wfModel.hasPermission()) {
            wfModel.getNoDataRenderer().draw(false, canvas, wfModel);
            drawNoPermission(wfModel, canvas);

        } else if (wfModel.shouldShowNoData()) {
            wfModel.getNoDataRenderer().draw(false, canvas, wfModel);
            drawNextEventTime(canvas, wfModel);
            drawNextEventDescription(canvas, wfModel);

        } else {
            // The base three-argument version fills the face with the paint set by the low-bit
            // settings, with no per-event tint.
            drawBackground(canvas, wfModel, 0);

            // Draw elements
            if (wfModel.isDrawingCurrentTime()) {
                drawCurrentTime(canvas, wfModel);

                canvas.save();
                // The same shift as the interactive layout keeps the event text clear of the
                // current-time box.
                canvas.translate(0, wfModel.getCurrentTimeVerticalShift());
                drawNextEventTime(canvas, wfModel);
                drawNextEventDescription(canvas, wfModel);
                canvas.restore();

            } else {
                drawNextEventTime(canvas, wfModel);
                drawNextEventDescription(canvas, wfModel);
            }
        }
    }

    @Override
    public void init(WatchFaceModel model) {
        super.init(model);
    }

    @Override
    protected void updateColors(WatchFaceModel model) {
        NextWatchFaceModel wfModel = (NextWatchFaceModel) model;
        // All colour work is handed to the model's low-bit settings.
        wfModel.applyLowBitSettings();
    }
}
