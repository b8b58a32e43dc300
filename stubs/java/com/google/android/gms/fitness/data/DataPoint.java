/*
 * Stand-in for Play services' Fitness DataPoint (Play services is not on these machines): a step
 * count over a time interval.
 */
package com.google.android.gms.fitness.data;

import java.util.concurrent.TimeUnit;

public final class DataPoint {
    private long mStartMillis;
    private long mEndMillis;
    private int mSteps;

    DataPoint() {
    }

    public DataPoint setTimeInterval(long startTime, long endTime, TimeUnit timeUnit) {
        mStartMillis = timeUnit.toMillis(startTime);
        mEndMillis = timeUnit.toMillis(endTime);
        return this;
    }

    public DataPoint setIntValues(int... values) {
        mSteps = values[0];
        return this;
    }

    public long getStartTime(TimeUnit timeUnit) {
        return timeUnit.convert(mStartMillis, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit timeUnit) {
        return timeUnit.convert(mEndMillis, TimeUnit.MILLISECONDS);
    }

    public Value getValue(Field field) {
        return new Value(mSteps);
    }
}
