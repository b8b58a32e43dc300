/* Stand-in for Play services' Fitness DataReadResult (Play services is not on these machines). */
package com.google.android.gms.fitness.result;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;

public final class DataReadResult implements Result {
    private final Status mStatus;
    private final DataSet mDataSet;

    public DataReadResult(Status status, DataSet dataSet) {
        mStatus = status;
        mDataSet = dataSet;
    }

    @Override
    public Status getStatus() {
        return mStatus;
    }

    /**
     * dataType is ignored here; Play services returns the data set of that type.
     */
    public DataSet getDataSet(DataType dataType) {
        return mDataSet;
    }
}
