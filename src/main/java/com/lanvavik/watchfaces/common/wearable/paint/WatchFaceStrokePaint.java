/*
 * Paint preset to draw shape outlines rather than fills, with anti-aliased edges; width and colour
 * stay at Paint defaults until set.
 */
package com.lanvavik.watchfaces.common.wearable.paint;

import android.graphics.Paint;

/**
 * An anti-aliased stroke paint.
 */
public class WatchFaceStrokePaint extends Paint {

    public WatchFaceStrokePaint() {
        setAntiAlias(true);
        setStyle(Style.STROKE);
    }
}
