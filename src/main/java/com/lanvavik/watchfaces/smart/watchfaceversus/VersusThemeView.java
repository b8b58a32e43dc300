/*
 * Draws a theme swatch: the view is split along a diagonal into the theme's primary and secondary
 * colours, with the ImageView's own drawable, such as the selection marker, painted on top.
 */
package com.lanvavik.watchfaces.smart.watchfaceversus;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class VersusThemeView extends ImageView {
    private VersusTheme mTheme;
    private final Paint mPaint = new Paint();

    public VersusThemeView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTheme(final VersusTheme theme) {
        mTheme = theme;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // Without a theme nothing is drawn, not even the drawable.
        if (mTheme != null) {
            int width = canvas.getWidth();
            int height = canvas.getHeight();

            // Square with the canvas diagonal as side, centred, so it still covers the view when rotated
            int diagonal = (int)Math.sqrt(width * width + height * height);
            // For a 100 by 100 canvas the side is 141 and x and y are -20. The square spans -20 to
            // 121, and its halves meet at 50 before it is rotated -45 degrees about the centre.
            int x = -(diagonal - width) / 2;
            int y = -(diagonal - height) / 2;

            canvas.save();
            canvas.rotate(-45, getWidth() / 2, getHeight() / 2);

            mPaint.setColor(mTheme.primaryColor);
            canvas.drawRect(x, y, x + diagonal, y + diagonal / 2, mPaint);

            mPaint.setColor(mTheme.secondaryColor);
            canvas.drawRect(x, y + diagonal / 2, x + diagonal, y + diagonal, mPaint);

            canvas.restore();
            super.onDraw(canvas);
        }
    }
}
