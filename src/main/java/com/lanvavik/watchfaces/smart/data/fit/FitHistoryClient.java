/*
 * Wraps WatchDataContext's Fit connection. Each request reads step-count deltas between startTime
 * and endTime in milliseconds, sums them and reports them to the listener; a failed connection or
 * read reports denial instead. Separately, a Wearable message listener, added once the API client
 * connects, forwards the phone's connection status. mDestroyed, set by onDestroy, silences every
 * callback that arrives afterwards.
 */
package com.lanvavik.watchfaces.smart.data.fit;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResult;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.lanvavik.watchfaces.common.WearableAPIHelper;
import com.lanvavik.watchfaces.common.wearable.data.WatchDataContext;
import com.lanvavik.watchfaces.common.wearable.data.WatchDataListener;
import com.lanvavik.watchfaces.common.wearable.data.fit.FitFailedListener;

import java.util.concurrent.TimeUnit;

/**
 * Reads the steps of a past time window from Google Fit for a listener, and passes on the status
 * the phone sends when it has tried to connect Google Fit.
 */
public class FitHistoryClient {
    private final WatchDataContext mWatchDataContext;
    private final WatchDataListener<FitHistoryModel> mListener;
    private final WearableAPIHelper mWearableAPIHelper;
    /**
     * Read in every asynchronous callback; set only in onDestroy and never reset.
     */
    private boolean mDestroyed;

    private final MessageApi.MessageListener mStatusListener;

    public FitHistoryClient(WatchDataContext watchDataContext, WatchDataListener<FitHistoryModel> listener,
                            final FitHistoryStatusListener statusListener) {
        mWatchDataContext = watchDataContext;
        mListener = listener;
        mWearableAPIHelper = watchDataContext.getWearableAPIHelper();
        mStatusListener = new MessageApi.MessageListener() {
            @Override
            public void onMessageReceived(MessageEvent messageEvent) {
                // Messages on other paths are ignored; a missing status key gives 0, which is not
                // one of the listener's documented codes.
                if (!mDestroyed && "/fit_connect_completed".equals(messageEvent.getPath())) {
                    statusListener.onFitHistoryStatusChanged(DataMap.fromByteArray(messageEvent.getData())
                            .getInt("fit_connect_completion_status", 0));
                }
            }
        };
        // Adding the listener waits for the API client to connect.
        mWearableAPIHelper.runWhenConnected(new Runnable() {
            @Override
            public void run() {
                Wearable.MessageApi.addListener(mWearableAPIHelper.getGoogleApiClient(), mStatusListener);
            }
        });
    }

    /**
     * @param failedListener hears a failure to read, may be null
     */
    public void requestHistoricalData(final long startTime, final long endTime, final FitFailedListener failedListener) {
        mWatchDataContext.withFit(new WatchDataContext.FitConnection() {
            @Override
            public void onConnected(GoogleApiClient fitClient) {
                // Reads raw deltas without bucketing, so the sum below covers every point in the
                // window.
                DataReadRequest request = new DataReadRequest.Builder()
                        .read(DataType.TYPE_STEP_COUNT_DELTA)
                        .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
                        .build();
                Fitness.HistoryApi.readData(fitClient, request).setResultCallback(new ResultCallback<DataReadResult>() {
                    @Override
                    public void onResult(DataReadResult result) {
                        // Results that arrive after onDestroy are dropped, so the listener hears
                        // nothing once its owner has torn down.
                        if (mDestroyed) {
                            return;
                        }
                        // This onFailed is the enclosing FitConnection's, so a failed read reports
                        // denial and the optional message just as a failed connection does.
                        if (!result.getStatus().isSuccess()) {
                            onFailed();
                            return;
                        }
                        // Example: points of 120, 0 and 2500 steps give 2620; an empty data set
                        // gives 0.
                        int steps = 0;
                        for (DataPoint point : result.getDataSet(DataType.TYPE_STEP_COUNT_DELTA).getDataPoints()) {
                            steps += point.getValue(Field.FIELD_STEPS).asInt();
                        }
                        // Granted is reported before each update, so a listener showing a denied
                        // state recovers on the first successful read.
                        mListener.onPermissionGranted();
                        mListener.onWatchDataUpdated(new FitHistoryModel(steps));
                    }
                });
            }

            @Override
            public void onFailed() {
                if (!mDestroyed) {
                    mListener.onPermissionDenied();
                    if (failedListener != null) {
                        // The message carries the raw millisecond bounds, for example "Steps from
                        // 1000 to 2000 could not be read".
                        failedListener.onFitFailed("Steps from " + startTime + " to " + endTime + " could not be read");
                    }
                }
            }
        });
    }

    public void onDestroy() {
        // Set first, so callbacks that arrive during the teardown below already see the client as
        // destroyed.
        mDestroyed = true;
        Wearable.MessageApi.removeListener(mWearableAPIHelper.getGoogleApiClient(), mStatusListener);
        // The WatchDataContext passed to the constructor is ended here as well.
        mWatchDataContext.onDestroy();
    }
}
