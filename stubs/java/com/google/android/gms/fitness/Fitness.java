/*
 * Stand-in for Play services' Fitness entry point (Play services is not on these machines).
 * Its history holds the step records inserted into it and sums those that start in the window
 * asked for. Sign-in is plain: a client that connects with a fitness scope (the phone's Fit
 * connection screen) signs the account in; until then a client without one is refused with
 * SIGN_IN_REQUIRED.
 */
package com.google.android.gms.fitness;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DailyTotalResult;
import com.google.android.gms.fitness.result.DataReadResult;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class Fitness {
    public static final Api HISTORY_API = new Api("Fitness.HISTORY_API");
    public static final Api SENSORS_API = new Api("Fitness.SENSORS_API");
    public static final Api RECORDING_API = new Api("Fitness.RECORDING_API");

    private static final Status NOT_CONNECTED = new Status(4);
    /**
     * History lives only in this static list for the process, not in a Fit account, and
     * forApplication empties it whenever a client from a different application context arrives.
     */
    private static final List<DataPoint> STEPS = new ArrayList<>();
    private static boolean sSignedIn;
    private static Object sApplication;

    /** Starts each new application with an empty history and signed out. */
    private static void forApplication(GoogleApiClient client) {
        if (client.getContext().getApplicationContext() != sApplication) {
            sApplication = client.getContext().getApplicationContext();
            STEPS.clear();
            sSignedIn = false;
        }
    }

    static {
        GoogleApiClient.setConnectionCheck(HISTORY_API, new GoogleApiClient.ConnectionCheck() {
            @Override
            public ConnectionResult check(GoogleApiClient client) {
                forApplication(client);
                for (Scope scope : client.getScopes()) {
                    if (scope.getScopeUri().contains("/auth/fitness.")) {
                        sSignedIn = true;
                    }
                }
                return sSignedIn ? ConnectionResult.SUCCESS
                        : new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, null);
            }
        });
    }

    private static int stepsStartingIn(long fromMillis, long toMillis) {
        int steps = 0;
        for (DataPoint point : STEPS) {
            long start = point.getStartTime(TimeUnit.MILLISECONDS);
            if (start >= fromMillis && start < toMillis) {
                steps += point.getValue(null).asInt();
            }
        }
        return steps;
    }

    private static DataSet total(long fromMillis, long toMillis) {
        DataSet total = DataSet.create(DataType.TYPE_STEP_COUNT_DELTA);
        total.add(total.createDataPoint().setTimeInterval(fromMillis, toMillis, TimeUnit.MILLISECONDS)
                .setIntValues(stepsStartingIn(fromMillis, toMillis)));
        return total;
    }

    public static final HistoryApi HistoryApi = new HistoryApi() {
        @Override
        public PendingResult<Status> insertData(GoogleApiClient client, DataSet dataSet) {
            forApplication(client);
            // Stores the points without looking at the data set's type or source.
            STEPS.addAll(dataSet.getDataPoints());
            return new PendingResult<>(Status.SUCCESS);
        }

        @Override
        public PendingResult<DailyTotalResult> readDailyTotal(GoogleApiClient client, DataType dataType) {
            if (!client.isConnected()) {
                return new PendingResult<>(new DailyTotalResult(NOT_CONNECTED, null));
            }
            Calendar midnight = Calendar.getInstance();
            long now = System.currentTimeMillis();
            midnight.setTimeInMillis(now);
            midnight.set(Calendar.HOUR_OF_DAY, 0);
            midnight.set(Calendar.MINUTE, 0);
            midnight.set(Calendar.SECOND, 0);
            midnight.set(Calendar.MILLISECOND, 0);
            // Ignores dataType and always returns one step total from local midnight up to and
            // including the current millisecond.
            return new PendingResult<>(new DailyTotalResult(Status.SUCCESS, total(midnight.getTimeInMillis(), now + 1)));
        }

        @Override
        public PendingResult<DataReadResult> readData(GoogleApiClient client, DataReadRequest request) {
            if (!client.isConnected()) {
                return new PendingResult<>(new DataReadResult(NOT_CONNECTED, null));
            }
            // Ignores the request's data types and aggregation, returning one data point that sums
            // the steps of records starting in the requested window.
            return new PendingResult<>(new DataReadResult(Status.SUCCESS, total(
                    request.getStartTime(TimeUnit.MILLISECONDS), request.getEndTime(TimeUnit.MILLISECONDS))));
        }
    };
}
