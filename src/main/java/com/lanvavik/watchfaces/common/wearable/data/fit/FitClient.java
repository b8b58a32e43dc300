/*
 * Reads today's step total from Google Fit and reports it to a WatchDataListener.
 * requestDailyTotalStepCount asks the shared WatchDataContext for the Fit connection, then reads
 * the daily total of step-count deltas. A failed connection or an unsuccessful read becomes
 * onPermissionDenied. A successful read becomes onPermissionGranted followed by
 * onWatchDataUpdated. After onDestroy sets the flag, late callbacks report nothing.
 */
package com.lanvavik.watchfaces.common.wearable.data.fit;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.result.DailyTotalResult;
import com.lanvavik.watchfaces.common.wearable.data.WatchDataContext;
import com.lanvavik.watchfaces.common.wearable.data.WatchDataListener;

/**
 * Reads today's total steps from Google Fit for a listener.
 */
public class FitClient {
    private final WatchDataContext mWatchDataContext;
    private final WatchDataListener<FitModel> mListener;
    /**
     * Set only by onDestroy and checked in both async callbacks, so a result arriving after
     * teardown never reaches the listener.
     */
    private boolean mDestroyed;

    public FitClient(WatchDataContext watchDataContext, WatchDataListener<FitModel> listener) {
        mWatchDataContext = watchDataContext;
        mListener = listener;
    }

    /**
     * Each call starts a fresh read. Calling it again before a result arrives queues a second
     * read, and the listener hears once per read.
     */
    public void requestDailyTotalStepCount() {
        mWatchDataContext.withFit(new WatchDataContext.FitConnection() {
            @Override
            public void onConnected(GoogleApiClient fitClient) {
                Fitness.HistoryApi.readDailyTotal(fitClient, DataType.TYPE_STEP_COUNT_DELTA)
                        .setResultCallback(new ResultCallback<DailyTotalResult>() {
                            @Override
                            public void onResult(DailyTotalResult result) {
                                // The read may complete after onDestroy, so the result is dropped
                                // here.
                                if (mDestroyed) {
                                    return;
                                }
                                if (!result.getStatus().isSuccess()) {
                                    mListener.onPermissionDenied();
                                    return;
                                }
                                // Sums FIELD_STEPS over every data point of the total. For
                                // example, points of 1200 and 300 give 1500, and a total with no
                                // points gives 0.
                                int steps = 0;
                                for (DataPoint point : result.getTotal().getDataPoints()) {
                                    steps += point.getValue(Field.FIELD_STEPS).asInt();
                                }
                                // Granted is sent before the data so the listener can clear any
                                // denied state before showing the new count.
                                mListener.onPermissionGranted();
                                mListener.onWatchDataUpdated(new FitModel(steps));
                            }
                        });
            }

            @Override
            public void onFailed() {
                if (!mDestroyed) {
                    mListener.onPermissionDenied();
                }
            }
        });
    }

    public void onDestroy() {
        mDestroyed = true;
        // Also tears down the WatchDataContext this client was given. Its own guard makes a
        // repeated call do nothing.
        mWatchDataContext.onDestroy();
    }
}
