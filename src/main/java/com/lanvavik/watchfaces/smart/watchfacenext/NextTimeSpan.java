/*
 * Splits a millisecond count into day, hour, minute, second and millisecond parts. Each call to
 * set overwrites every field and also keeps the total.
 */
package com.lanvavik.watchfaces.smart.watchfacenext;

public final class NextTimeSpan {

    private long mTotalMilliseconds = 0;
    private long mMilliseconds = 0;
    private long mSeconds = 0;
    private long mMinutes = 0;
    private long mHours = 0;
    private long mDays = 0;

    public long getTotalMilliseconds() { return mTotalMilliseconds; }
    public long getMilliseconds() { return mMilliseconds; }
    public long getSeconds() { return mSeconds; }
    public long getMinutes() { return mMinutes; }
    public long getHours() { return mHours; }
    public long getDays() { return mDays; }

    public void set(long milliseconds) {
        this.mTotalMilliseconds = milliseconds;

        // Example: 90061001 ms gives 1 ms and 90061 s. That splits into 1 s, 1501 min, then 1 min,
        // 25 h, then 1 h and 1 day. For a negative input, no component is wrapped, so the whole
        // negative remainder stays in the seconds part.
        long remaining = milliseconds / 1000;
        this.mMilliseconds = milliseconds - (remaining * 1000);

        this.mSeconds = remaining >= 60 ? (remaining % 60) : remaining;
        remaining /= 60;

        this.mMinutes = remaining >= 60 ? (remaining % 60) : remaining;
        remaining /= 60;

        this.mHours = remaining >= 24 ? (remaining % 24) : remaining;
        remaining /= 24;

        this.mDays = remaining ;
    }
}
