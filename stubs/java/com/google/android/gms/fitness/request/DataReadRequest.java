/* Stand-in for Play services' Fitness DataReadRequest (Play services is not on these machines). */
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;

import java.util.concurrent.TimeUnit;

public final class DataReadRequest {
    private final DataType mDataType;
    private final long mStartMillis;
    private final long mEndMillis;

    private DataReadRequest(Builder builder) {
        mDataType = builder.mDataType;
        mStartMillis = builder.mStartMillis;
        mEndMillis = builder.mEndMillis;
    }

    public DataType getDataType() {
        return mDataType;
    }

    public long getStartTime(TimeUnit timeUnit) {
        return timeUnit.convert(mStartMillis, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit timeUnit) {
        return timeUnit.convert(mEndMillis, TimeUnit.MILLISECONDS);
    }

    public static final class Builder {
        private DataType mDataType;
        private long mStartMillis;
        private long mEndMillis;

        public Builder read(DataType dataType) {
            mDataType = dataType;
            return this;
        }

        public Builder setTimeRange(long start, long end, TimeUnit timeUnit) {
            mStartMillis = timeUnit.toMillis(start);
            mEndMillis = timeUnit.toMillis(end);
            return this;
        }

        /**
         * Checks nothing here; Play services' build() throws IllegalStateException when no data
         * source or no valid time range was given.
         */
        public DataReadRequest build() {
            return new DataReadRequest(this);
        }
    }
}
