/* Stand-in for Play services' Fitness HistoryApi (Play services is not on these machines). */
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DailyTotalResult;
import com.google.android.gms.fitness.result.DataReadResult;

/**
 * Declares only these three calls; Play services' HistoryApi also has others, such as deleteData.
 */
public interface HistoryApi {

    PendingResult<Status> insertData(GoogleApiClient client, DataSet dataSet);

    PendingResult<DailyTotalResult> readDailyTotal(GoogleApiClient client, DataType dataType);

    PendingResult<DataReadResult> readData(GoogleApiClient client, DataReadRequest request);
}
