/*
 * Renders the full-colour face. On second and hour ticks it refreshes the model's events and
 * interactive state. Drawing picks one of three layouts: the no-permission message over the analog
 * no-data face, event text over that face when there is nothing to show, or the event layout on a
 * background tinted by the next event's display colour. A colour change triggers updateColors,
 * which looks up a gradient for the colour and passes a vertical LinearGradient to
 * applyInteractiveSettings. mCurrentFaceColor caches the last applied colour, so the gradient is
 * rebuilt only when the colour changes, not on every frame.
 */
package com.lanvavik.watchfaces.smart.watchfacenext;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Shader;

import com.lanvavik.clockwise.common.WatchMode;
import com.lanvavik.watchfaces.common.wearable.legacy.UpdateRate;
import com.lanvavik.watchfaces.common.wearable.legacy.WatchFaceModel;

public class NextInteractiveRenderer extends NextBaseRenderer {

    /**
     * 0 means no event colour is in use and the fallback colour applies. A parsed colour whose
     * value is 0 cannot be told apart from this state.
     */
    private int mCurrentFaceColor = 0;
    /**
     * Initial gradient stops. They are replaced only when gradientForColor finds a definition.
     */
    private int mLastGradientTop = 0xff673AB7;
    private int mLastGradientBottom = 0xff502D8E;
    /**
     * Stays null until the first definition is found, and is passed on as-is otherwise.
     */
    private LinearGradient mBackgroundGradient;

    // ---------------------------------------------------------------------------------------------
    //	OVERRIDES
    // ---------------------------------------------------------------------------------------------

    @Override
    public void init(WatchFaceModel model) {
        super.init(model);
    }

    /**
     * Update the model for the watch face. See {@link UpdateRate} for the usage of the
     * different update types below.
     *
     * @param rate The requested update rate, see {@link UpdateRate} for the usage.
     * @param model The watch face model.
     */
    @Override
    public void update(UpdateRate rate, WatchFaceModel model) {
        super.update(rate, model);

        NextWatchFaceModel wfModel = (NextWatchFaceModel) model;
        // Events and interactive state refresh only at SECOND or HOUR rates. Any other rate runs
        // only the parent update.
        if (rate == UpdateRate.SECOND || rate == UpdateRate.HOUR) {
            wfModel.updateEvents();
            wfModel.updateState(WatchMode.INTERACTIVE);
        }
    }

    @Override
    public void drawWatchFace(Canvas canvas, WatchFaceModel model) {
        NextWatchFaceModel wfModel = (NextWatchFaceModel) model;

        // The permission check comes first, so a missing permission overrides the no-data case.
        if (!wfModel.hasPermission()) {
            // true lets the no-data face draw its second hand.
            wfModel.getNoDataRenderer().draw(true, canvas, wfModel);
            drawNoPermission(wfModel, canvas);

        } else if (wfModel.shouldShowNoData()) {
            wfModel.getNoDataRenderer().draw(true, canvas, wfModel);
            drawNextEventTime(canvas, wfModel);
            drawNextEventDescription(canvas, wfModel);

        } else {
            // Calls this class's two-argument overload, which tints the paint by event colour, not
            // the base three-argument version.
            drawBackground(canvas, model);

            // Draw elements
            if (wfModel.isDrawingCurrentTime()) {
                drawCurrentTime(canvas, wfModel);

                // The event time and description are shifted together by the current-time shift.
                // The save/restore keeps that shift from leaking past this branch.
                canvas.save();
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

    protected void drawBackground(Canvas canvas, WatchFaceModel model) {
        NextWatchFaceModel wfModel = (NextWatchFaceModel) model;

        // With no next event, the paint keeps its previous colour and the rectangle is still
        // drawn.
        if (wfModel.getNextEvent() != null) {
            String displayColor = wfModel.getNextEvent().getDisplayColor();

            if (displayColor != null) {
                try {
                    // The colour string is parsed as a signed decimal int. For example, "-65536"
                    // yields 0xFFFF0000, because opaque ARGB values are negative ints.
                    int colorCode = Integer.parseInt(displayColor);
                    // An unchanged colour skips both setColor and the gradient rebuild, so a
                    // steady colour costs nothing per frame.
                    if (mCurrentFaceColor != colorCode) {
                        wfModel.getFacePaint().setColor(colorCode);

                        mCurrentFaceColor = colorCode;

                        updateColors(wfModel);
                    }
                } catch (NumberFormatException e) {
                    // The fallback colour is set on every failing frame, but the gradient is
                    // rebuilt only when the cache was not already 0.
                    wfModel.getFacePaint().setColor(NextWatchFaceModel.COLOR_INTERACTIVE_FALLBACK);
                    // Back to the default gradient, so a later event's colour is applied again.
                    if (mCurrentFaceColor != 0) {
                        mCurrentFaceColor = 0;
                        updateColors(wfModel);
                    }
                }

            } else {
                // A null colour is handled the same way as an unparsable one.
                wfModel.getFacePaint().setColor(NextWatchFaceModel.COLOR_INTERACTIVE_FALLBACK);
                if (mCurrentFaceColor != 0) {
                    mCurrentFaceColor = 0;
                    updateColors(wfModel);
                }
            }
        }

        canvas.drawRect(wfModel.getFaceRect(), wfModel.getFacePaint());
    }

    @Override
    protected void updateColors(WatchFaceModel model) {
        NextWatchFaceModel wfModel = (NextWatchFaceModel) model;

        // With no event colour, the fallback colour is the key for the gradient lookup.
        int usedColor = mCurrentFaceColor != 0 ? mCurrentFaceColor : NextWatchFaceModel.COLOR_INTERACTIVE_FALLBACK;
        NextGradientDefinition gradientDef = wfModel.gradientForColor(usedColor);
        // A missing definition keeps the previous stops and gradient.
        if (gradientDef != null) {
            mLastGradientTop = gradientDef.getTop();
            mLastGradientBottom = gradientDef.getBottom();

            // The gradient runs straight down from y 0 to face height times GRADIENT_SIZE, and
            // CLAMP repeats the end colours beyond it. For example, height 400 with a factor of
            // 0.5 ends the blend at 200, and the bottom colour fills everything below.
            mBackgroundGradient = new LinearGradient(0, 0, 0, model.getFaceHeight() * NextWatchFaceModel.GRADIENT_SIZE, new int[]{ mLastGradientTop, mLastGradientBottom }, new float[]{ 0, 1 }, Shader.TileMode.CLAMP);
        }

        // Called whether or not a definition was found, with the latest gradient, which may still
        // be null.
        wfModel.applyInteractiveSettings(mBackgroundGradient);
    }
}
