package com.lanvavik.clockwise.common.util;

import com.lanvavik.clockwise.common.WatchFaceTime;

/**
 * Hand angles on a clock dial: 0 degrees is 12 o'clock and angles grow clockwise.
 */
public class TimeUtil {

    public static float getSecondDegrees(int second) {
        return second * 6f;
    }

    public static float getMinuteDegrees(int minute) {
        return minute * 6f;
    }

    /**
     * The hour hand's angle, moving on with the minutes.
     */
    public static float getHourDegrees(WatchFaceTime time) {
        return (time.hour % 12) * 30f + time.minute * 0.5f;
    }
}
