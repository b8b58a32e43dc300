package com.lanvavik.watchfaces.common.wearable.paint;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * An anti-aliased text paint in a font family and style, with its alignment.
 */
public class WatchFaceTextPaint extends Paint {

    public WatchFaceTextPaint(String fontFamily, int typefaceStyle, Align align) {
        setAntiAlias(true);
        setTypeface(Typeface.create(fontFamily, typefaceStyle));
        setTextAlign(align);
    }
}
