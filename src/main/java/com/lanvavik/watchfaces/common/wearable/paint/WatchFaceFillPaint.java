/*
 * Paint preset to fill shapes with anti-aliased edges; colour and other properties stay at Paint
 * defaults until set.
 */
package com.lanvavik.watchfaces.common.wearable.paint;

import android.graphics.Paint;

/**
 * An anti-aliased fill paint.
 */
public class WatchFaceFillPaint extends Paint {

    public WatchFaceFillPaint() {
        setAntiAlias(true);
        setStyle(Style.FILL);
    }
}
