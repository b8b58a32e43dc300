package com.lanvavik.watchfaces.common.wearable.legacy;

import android.text.format.Time;

/**
 * A snapshot of the current time with the hand angles of a 12-hour dial: 0 degrees is 12
 * o'clock and angles grow clockwise.
 */
public class WatchTime {
    private final Time mTime = new Time();
    private final float mMillisOfSecond;

    private WatchTime(long millis) {
        mTime.set(millis);
        mMillisOfSecond = millis % 1000;
    }

    public static WatchTime getCurrentTime() {
        return new WatchTime(System.currentTimeMillis());
    }

    public static float getDegreesFromHour(int hour, int minute) {
        return (hour % 12) * 30f + minute * 0.5f;
    }

    public Time getTime() {
        return mTime;
    }

    public int get24Hour() {
        return mTime.hour;
    }

    /** Minutes, with the seconds as the fraction. */
    public float getMinute() {
        return mTime.minute + getSecond() / 60f;
    }

    /** Seconds, with the milliseconds as the fraction. */
    public float getSecond() {
        return mTime.second + mMillisOfSecond / 1000f;
    }

    public float getHourDegreesContinuous() {
        return (mTime.hour % 12) * 30f + getMinute() * 0.5f;
    }

    public float getMinuteDegreesContinuous() {
        return getMinute() * 6f;
    }

    public float getSecondDegreesContinuous() {
        return getSecond() * 6f;
    }
}
