/*
 * The mode integer chooses between two paints: a bold condensed right-aligned paint when masked,
 * and a light left-aligned one when not. Text comes from a formatted number, and its bounds are
 * measured lazily on the next draw after anything that changes them. Draw places the unit against
 * the number's anchor according to the active paint's alignment. In masked mode it first clears a
 * triangle with a CLEAR xfermode and then draws the unit right-aligned. Callers set position, text
 * and unit sizes and mask size before calling draw.
 */
package com.lanvavik.watchfaces.smart.watchfacenext;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.lanvavik.watchfaces.common.wearable.paint.WatchFaceTextPaint;

/**
 * Draws a number followed by a unit text. With the mask enabled, a triangular area next to
 * the unit is cleared before the unit is drawn.
 */
public class NextMaskedTextView  {
    /**
     * Size changes of 0.5 px or less are ignored, which avoids re-measuring. For example, 20.0 to
     * 20.4 is skipped, while 20.0 to 20.6 is applied.
     */
    public static final float TEXT_SIZE_TOLERANCE = 0.5f;

    /**
     * Any value other than these two is treated as unmasked by getActivePaint and by draw.
     */
    public static final int STATE_MASK_ENABLED = 0;
    public static final int STATE_MASK_DISABLED = 1;

    private int mCurrentState = STATE_MASK_ENABLED;

    private Paint mTextPaint;
    private Paint mTextPaintNoMask;
    private Paint mUnitPaint;
    private Paint mClearPaint;
    /**
     * True while mBounds may not match the current text, paint or size. Draw re-measures when it
     * is set.
     */
    private boolean mIsTextMeasureInvalidated;

    private String mText;
    private String mUnitText;
    private PointF mPosition;
    /**
     * Bounds of the main text under the active paint, relative to the drawing origin on the
     * baseline.
     */
    private Rect mBounds;
    private float mCurrentMaskSize;

    private Path mMaskPath;

    public NextMaskedTextView() {
        mTextPaint = new WatchFaceTextPaint("sans-serif-condensed", Typeface.BOLD, Paint.Align.RIGHT);
        mTextPaintNoMask = new WatchFaceTextPaint("sans-serif-light", Typeface.NORMAL, Paint.Align.LEFT);
        mUnitPaint = new WatchFaceTextPaint("sans-serif-thin", Typeface.NORMAL, Paint.Align.RIGHT);
        mClearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // CLEAR sets every pixel the path covers to transparent, regardless of the paint colour.
        mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        mIsTextMeasureInvalidated = true;

        mText = "";
        mUnitText = "";
        mPosition = new PointF(0f, 0f);
        mBounds = new Rect();
        mCurrentMaskSize = 0f;

        mMaskPath = new Path();
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    public void setCurrentState(int currentState) {
        this.mCurrentState = currentState;
        // Changing mode changes the active paint, so the old bounds are stale.
        invalidate();
    }

    public Paint getTextPaint() {
        return mTextPaint;
    }

    public Paint getTextPaintNoMask() {
        return mTextPaintNoMask;
    }

    public Paint getUnitPaint() {
        return mUnitPaint;
    }

    public Paint getClearPaint() {
        return mClearPaint;
    }

    public String getText() {
        return mText;
    }

    private void setText(String timeStr) {
        mText = timeStr;
        mIsTextMeasureInvalidated = true;
    }

    public void setDisplayNumber(int number, String format) {
        String formatStr = format;
        if (null == formatStr) {
            // A null format falls back to plain decimal. For example, 7 with "%02d" gives "07".
            formatStr = "%d";

        }
        setText(String.format(formatStr, number));
    }

    public String getUnitText() {
        return mUnitText;
    }

    public void setUnitText(String unitStr) {
        // Only the main text is measured, so a new unit text leaves the bounds valid.
        mUnitText = unitStr;
    }

    public Rect getBounds() {
        return mBounds;
    }

    public PointF getPosition() {
        return mPosition;
    }

    public void setPosition(PointF point) {
        // Copies the coordinates into the view's own point, so later changes to the caller's
        // PointF have no effect.
        mPosition.set(point);
    }

    public void invalidate() {
        mIsTextMeasureInvalidated = true;
    }

    public Path getMaskPath() {
        return mMaskPath;
    }

    public void setTextSize(float size) {
        // Only the active paint is resized. The other paint keeps its old size until it becomes
        // active and receives a size of its own.
        final float oldSize = getActivePaint().getTextSize();
        if (Math.abs(oldSize - size) > TEXT_SIZE_TOLERANCE) {
            getActivePaint().setTextSize(size);
            mIsTextMeasureInvalidated = true;
        }
    }

    public void setUnitTextSize(float size) {
        final float oldSize = mUnitPaint.getTextSize();
        if (Math.abs(oldSize - size) > TEXT_SIZE_TOLERANCE) {
            // The unit is never measured, so no invalidation is needed.
            mUnitPaint.setTextSize(size);
        }
    }

    /**
     * Stored as a float, and sets the size of the cleared triangle in draw.
     */
    public void setUnitMaskSize(int size) {
        mCurrentMaskSize = size;
    }

    public void measure() {
        measure(mText);
    }

    public void measure(String text) {
        if (null == text) {
            text = "";
        }

        // Bounds are relative to the text origin, so right is roughly how far the text reaches
        // from x.
        getActivePaint().getTextBounds(text, 0, text.length(), mBounds);

        mIsTextMeasureInvalidated = false;
    }

    public void draw(Canvas canvas) {
        if (null == mPosition) {
            mPosition = new PointF(0f, 0f);
        }

        if (mIsTextMeasureInvalidated) {
            measure();
        }

        canvas.drawText(mText, mPosition.x, mPosition.y, getActivePaint());

        float unitTextLeft = 0;
        if (null != mUnitText) {
            // The unit starts where the number ends. Right-aligned text ends at x. Left-aligned
            // text ends at x plus bounds.right, for example 100 + 60 = 160. Centred text ends half
            // that width past x.
            switch (getActivePaint().getTextAlign()) {
                case CENTER:
                    unitTextLeft = mPosition.x + mBounds.right * 0.5f;
                    break;

                case LEFT:
                    unitTextLeft = mPosition.x + mBounds.right;
                    break;

                default:
                case RIGHT:
                    unitTextLeft = mPosition.x;
                    break;
            }

            switch (mCurrentState) {
                case STATE_MASK_ENABLED:
                    // With a mask size of 20, half is 10. The path runs from (left+10, y-30) down
                    // 40 px to (left+10, y+10), then 40 px left to (left-30, y+10), and closes
                    // into a right triangle. The triangle's vertical edge lies 10 px past the
                    // anchor and its slanted edge rises toward the top right.
                    final float maskedSize = mCurrentMaskSize * 0.5f;

                    mMaskPath.reset();
                    mMaskPath.moveTo(unitTextLeft + maskedSize, mPosition.y - mCurrentMaskSize - maskedSize);
                    mMaskPath.rLineTo(0, mCurrentMaskSize + maskedSize + maskedSize);
                    mMaskPath.rLineTo(-(mCurrentMaskSize + maskedSize + maskedSize), 0);
                    mMaskPath.close();
                    canvas.drawPath(mMaskPath, mClearPaint);

                    // Right-aligned, the unit ends at the anchor. With the default right-aligned
                    // number paint, that is the same x where the number ends, so the unit lands in
                    // the area just cleared.
                    mUnitPaint.setTextAlign(Paint.Align.RIGHT);
                    break;

                case STATE_MASK_DISABLED:
                default:
                    // Unmasked, the unit starts at the anchor and follows the number.
                    mUnitPaint.setTextAlign(Paint.Align.LEFT);
                    break;
            }

            // The unit paint's alignment is set on every draw, so any alignment set on it from
            // outside is overwritten here.
            canvas.drawText(mUnitText, unitTextLeft, mPosition.y, mUnitPaint);
        }
    }

    private Paint getActivePaint() {
        // Maps the mode to the paint used for drawing, measuring and resizing the number.
        switch (mCurrentState) {
            case STATE_MASK_ENABLED:
                return mTextPaint;

            case STATE_MASK_DISABLED:
            default:
                return mTextPaintNoMask;

        }
    }
}
