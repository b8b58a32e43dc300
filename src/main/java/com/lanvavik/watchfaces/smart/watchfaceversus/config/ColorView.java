/*
 * Draws a theme swatch on an image view. Once a theme is set, each redraw paints a full-size
 * circle in the theme's primary color, then a smaller black disc, then a slightly smaller disc in
 * its secondary color. The result is a primary ring and a secondary center with a thin black ring
 * between them. With no theme set, only the normal image view drawing happens.
 */
package com.lanvavik.watchfaces.smart.watchfaceversus.config;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lanvavik.watchfaces.smart.watchfaceversus.VersusTheme;

public class ColorView extends ImageView {
    private VersusTheme mVersusTheme;
    private Paint mPaint;


    public ColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }


    /**
     * Stores the theme and invalidates the view, so the next onDraw paints the swatch with the new
     * colors.
     */
    public void setVersusTheme(VersusTheme versusTheme) {
        mVersusTheme = versusTheme;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mVersusTheme == null) {
            return;
        }

        // Compute sizes and positions.
        final int canvasWidth = canvas.getWidth();
        final int canvasHeight = canvas.getHeight();

        // Paint main circle.
        mPaint.setColor(mVersusTheme.primaryColor);
        canvas.drawCircle(canvasWidth / 2,
                canvasHeight / 2, Math.min(canvasWidth, canvasHeight) / 2, mPaint);

        // Paint black outline.
        mPaint.setColor(Color.BLACK);
        // The black disc's radius is a quarter of the shorter side plus 2, and the inner disc uses
        // minus 2, which leaves a black ring 4 pixels wide. For a 100 by 80 view the three radii
        // are 40, 22 and 18.
        canvas.drawCircle(canvasWidth / 2,
                canvasHeight / 2, Math.min(canvasWidth, canvasHeight) / 4 + 2, mPaint);

        // Paint inner circle.
        mPaint.setColor(mVersusTheme.secondaryColor);
        canvas.drawCircle(canvasWidth / 2,
                canvasHeight / 2, Math.min(canvasWidth, canvasHeight) / 4 - 2, mPaint);
    }
}
