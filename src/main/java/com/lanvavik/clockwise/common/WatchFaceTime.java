package com.lanvavik.clockwise.common;

import android.text.format.Time;

import java.util.Objects;

/**
 * The time a watch face shows, with checks for which of its units changed since another time.
 */
public class WatchFaceTime extends Time {

    public boolean hasMinuteChanged(WatchFaceTime otherTime) {
        return minute != otherTime.minute;
    }

    public boolean hasHourChanged(WatchFaceTime otherTime) {
        return hour != otherTime.hour;
    }

    public boolean hasDateChanged(WatchFaceTime otherTime) {
        return monthDay != otherTime.monthDay || month != otherTime.month || year != otherTime.year;
    }

    public boolean hasTimeZoneChanged(WatchFaceTime otherTime) {
        return !Objects.equals(timezone, otherTime.timezone);
    }
}
