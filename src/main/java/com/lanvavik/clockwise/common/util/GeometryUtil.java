/*
 * Turns a radius and a dial angle into screen coordinates around a centre.
 */
package com.lanvavik.clockwise.common.util;

import android.graphics.PointF;

/**
 * Points on a clock dial: 0 degrees is 12 o'clock and angles grow clockwise.
 */
public class GeometryUtil {

    public static PointF getPointOnCircle(float radius, float degrees, PointF center) {
        PointF point = new PointF();
        updatePointOnCircle(point, radius, degrees, center);
        return point;
    }

    public static void updatePointOnCircle(PointF point, float radius, float degrees, PointF center) {
        double radians = Math.toRadians(degrees);
        // At 90 degrees sin is 1 and cos is 0, so the point sits one radius right of centre; y is
        // subtracted because screen y grows downward.
        point.set((float) (center.x + radius * Math.sin(radians)),
                (float) (center.y - radius * Math.cos(radians)));
    }
}
