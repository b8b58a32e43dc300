/*
 * Connects a Google Fit client on the phone with the history, sensors and recording APIs and the
 * activity-read scope, and reports the outcome to the watch as an int status on
 * "/fit_connect_completed". onCreate builds the wearable helper and the client, onStart connects
 * and onStop disconnects. A failed connection either shows a Play services error dialog or
 * launches a resolution, whose return in onActivityResult reconnects or reports failure. Statuses
 * are 1 connected, 2 service disconnected, 3 network lost, 4 any other suspension and 5 failure.
 * Once a status send reports its result, the activity finishes.
 */
package com.lanvavik.watchfaces.common.companion.fit;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageApi;
import com.lanvavik.watchfaces.common.WearableAPIHelper;

public class FitConnectionActivity extends Activity {

    private static final String TAG = FitConnectionActivity.class.getSimpleName();
    /**
     * Bundle key under which mIsAuthInProgress is saved and restored.
     */
    private static final String AUTH_PENDING = "auth_state_pending";
    private boolean mIsAuthInProgress = false;
    private GoogleApiClient mClient;
    private WearableAPIHelper mWearableAPIHelper;
    /**
     * Matched in onActivityResult to recognise the return from the resolution activity.
     */
    private static final int RESULT_RESOLUTION_REQUEST_CODE = 123;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "Created and running");

        // The flag is restored before onStart connects, so the first failure callback after
        // recreation already sees it.
        if (savedInstanceState != null) {
            mIsAuthInProgress = savedInstanceState.getBoolean(AUTH_PENDING);
        }

        // All three listener callbacks are empty, and this activity uses the helper only for
        // putMessage and onDestroy.
        mWearableAPIHelper = new WearableAPIHelper(this, new WearableAPIHelper.WearableAPIHelperListener() {
            @Override
            public void onWearableAPIConnected(GoogleApiClient apiClient) {

            }

            @Override
            public void onWearableAPIConnectionSuspended(int i) {

            }

            @Override
            public void onWearableAPIConnectionFailed(ConnectionResult connectionResult) {

            }
        });

        createClientIfNeeded();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the helper created in onCreate.
        mWearableAPIHelper.onDestroy();
    }


    private void sendResultStatusToWearable(int statusCode) {
        if (mWearableAPIHelper != null) {
            DataMap map = new DataMap();
            map.putInt("fit_connect_completion_status", statusCode);
            // finish runs inside the send callback rather than straight after the call, so the
            // activity stays open until the send reports a result.
            mWearableAPIHelper.putMessage("/fit_connect_completed", map.toByteArray(), new ResultCallback<MessageApi.SendMessageResult>() {
                @Override
                public void onResult(MessageApi.SendMessageResult sendMessageResult) {
                    finish();
                }
            });

        }
    }

    private void createClientIfNeeded() {
        // The client is built at most once per activity instance, and connecting is left to
        // onStart.
        if (mClient == null) {
            mClient = new GoogleApiClient.Builder(getApplicationContext())
                    .addApi(Fitness.HISTORY_API)
                    .addApi(Fitness.SENSORS_API)
                    .addApi(Fitness.RECORDING_API)
                    .useDefaultAccount()
                    .addScope(new Scope("https://www.googleapis.com/auth/fitness.activity.read"))
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(Bundle bundle) {
                            Log.i(TAG, "Connected from the phone");
                            sendResultStatusToWearable(1);
                        }

                        @Override
                        public void onConnectionSuspended(int cause) {
                            // Each suspension cause maps to its own status, 3 for a lost network,
                            // 2 for a disconnected service and 4 otherwise, and a reconnect
                            // follows.
                            if (cause == GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST) {
                                Log.i(TAG, "Connection lost.  Cause: Network Lost.");
                                sendResultStatusToWearable(3);
                            } else if (cause == GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED) {
                                Log.i(TAG, "Connection lost.  Reason: Service Disconnected");
                                sendResultStatusToWearable(2);
                            } else {
                                Log.i(TAG, "Connection lost.");
                                sendResultStatusToWearable(4);
                            }

                            //Try to auto-reconnect
                            mClient.connect();
                        }
                    })
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {

                        @Override
                        public void onConnectionFailed(ConnectionResult result) {
                            Log.i(TAG, "Connection failed. Cause: " + result.toString());
                            // Without a resolution the only outcome is the error dialog, and
                            // dismissing it reports status 5 (as does a code with no dialog).
                            if (!result.hasResolution()) {
                                // Show the localized error dialog
                                showErrorDialog(result.getErrorCode());
                            } else if (!mIsAuthInProgress) {
                                try {
                                    Log.i(TAG, "Attempting to resolve failed connection");
                                    // Set before launching the resolution and cleared in
                                    // onActivityResult, so a recreation in between keeps it true
                                    // and a reconnect on return launches no second one.
                                    mIsAuthInProgress = true;
                                    // The resolution activity's outcome returns to
                                    // onActivityResult under request code 123.
                                    result.startResolutionForResult(FitConnectionActivity.this, RESULT_RESOLUTION_REQUEST_CODE);
                                } catch (IntentSender.SendIntentException e) {
                                    Log.e(TAG, "Exception while starting resolution activity", e);
                                    // If the resolution cannot be started, failure is reported at
                                    // once.
                                    sendResultStatusToWearable(5);
                                }
                            }
                        }
                    })
                    .build();
        }
    }

    /**
     * Shows a dialog returned by Google Play services for the connection error code
     *
     * @param errorCode the connection error code to show the dialog for
     */
    private void showErrorDialog(int errorCode) {
        // Request code 0 is passed and onActivityResult acts only on 123, so nothing the dialog
        // starts is handled there.
        Dialog dialog = GooglePlayServicesUtil.getErrorDialog(errorCode, this, 0);
        if (dialog == null) {
            // No dialog exists for this code, so the failure is reported at once.
            sendResultStatusToWearable(5);
            return;
        }
        // The listener runs whatever closes the dialog, so every way out of it ends in a status
        // message.
        dialog.setOnDismissListener(
                new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        sendResultStatusToWearable(5);
                    }
                });
        dialog.show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i(TAG, "Connecting...");
        // Connecting on each start retries both on first launch and when the activity returns to
        // the foreground. A failure comes back through onConnectionFailed.
        mClient.connect();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // An attempt still in progress is not connected yet, so it is left running.
        if (mClient.isConnected()) {
            mClient.disconnect();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RESULT_RESOLUTION_REQUEST_CODE) {
            // Cleared whatever the result, so a later failure may launch a new resolution.
            mIsAuthInProgress = false;
            if (resultCode == RESULT_OK) {
                // Make sure the app is not already connected or attempting to connect
                if (!mClient.isConnecting() && !mClient.isConnected()) {
                    mClient.connect();
                }
            } else {
                // Any result other than RESULT_OK, such as the user backing out, reports status 5.
                sendResultStatusToWearable(5);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so the pending flag survives a recreation while the resolution activity is in
        // front.
        outState.putBoolean(AUTH_PENDING, mIsAuthInProgress);
    }
}
