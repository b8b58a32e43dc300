/*
 * Connects to Google Fit on the phone, running Play services' resolution flow when access must be
 * granted, and reports the outcome to the watch as a status code in a message on
 * /fit_connect_completed. onCreate builds a Wearable helper, used only for sending, and the Fit
 * client. onStart connects the client, and the connection callbacks, onActivityResult and the
 * error dialog each turn their outcome into a code. The activity finishes when sending a status
 * message reports its result. The auth-in-progress flag is saved across recreation so that a
 * resolution already under way is not started twice.
 */
package com.lanvavik.watchfaces.smart.data.fit;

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

    private WearableAPIHelper mWearableAPIHelper;
    private GoogleApiClient mClient;

    /**
     * Ties onActivityResult back to the resolution launched in onConnectionFailed.
     */
    private static final int RESULT_RESOLUTION_REQUEST_CODE = 123;
    private static final String AUTH_PENDING = "auth_state_pending";
    /**
     * True while a resolution screen is showing, so a repeated connection failure does not open a
     * second one; restored from the saved state in onCreate.
     */
    private boolean mIsAuthInProgress = false;

    @Override
    protected  void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        Log.i(TAG, "Created and running");
        if(savedState != null) {
            mIsAuthInProgress = savedState.getBoolean(AUTH_PENDING);
        }

        mWearableAPIHelper = new WearableAPIHelper(this, new WearableAPIHelper.WearableAPIHelperListener() {
            @Override
            public void onWearableAPIConnected(GoogleApiClient apiClient) {
                //Not currently using this class for anything other than sending messages.
            }

            @Override
            public void onWearableAPIConnectionSuspended(int cause) {

            }

            @Override
            public void onWearableAPIConnectionFailed(ConnectionResult result) {

            }
        });

        // The client must exist before onStart, which uses it without a null check.
        createClientIfNeeded();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the Wearable helper along with the activity.
        mWearableAPIHelper.onDestroy();
    }

    /**
     * Puts the code in a DataMap under fit_connect_completion_status and sends it, then finishes
     * from the send callback whether or not delivery succeeded. Codes are 1 connected, 2 service
     * disconnected, 3 network lost, 4 other suspension and 5 failure or refusal.
     */
    private void sendResultStatusToWearable(int status) {
        if(mWearableAPIHelper != null) {
            DataMap dataMap = new DataMap();
            dataMap.putInt("fit_connect_completion_status", status);

            mWearableAPIHelper.putMessage(
                    "/fit_connect_completed",
                    dataMap.toByteArray(),
                    new ResultCallback<MessageApi.SendMessageResult>() {
                        @Override
                        public void onResult(MessageApi.SendMessageResult sendMessageResult) {
                            finish();
                        }
                    }
            );
        }
    }

    private void createClientIfNeeded() {
        // Builds the client only once, so later calls keep the same instance and its callbacks.
        if(mClient == null) {
            // Asks for the Fit history, sensors and recording APIs on the default account, with
            // read access to activity data.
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
                        public void onConnectionSuspended(int i) {
                            if (i == GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST) {
                                Log.i(TAG, "Connection lost.  Cause: Network Lost.");
                                sendResultStatusToWearable(3);
                            } else if (i == GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED) {
                                Log.i(TAG, "Connection lost.  Reason: Service Disconnected");
                                sendResultStatusToWearable(2);
                            } else {
                                Log.i(TAG, "Connection lost.");
                                sendResultStatusToWearable(4);
                            }
                            // Reconnects after reporting the suspension; a successful reconnect
                            // reports status 1 through onConnected.
                            mClient.connect();
                        }
                    })
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(ConnectionResult connectionResult) {
                            Log.i(TAG, "Connection failed. Cause: " + connectionResult.toString());
                            // With no resolution, the error is shown in a dialog that reports 5
                            // when it closes. With one, the resolution flow starts unless one is
                            // already in progress.
                            if (!connectionResult.hasResolution()) {
                                showErrorDialog(connectionResult.getErrorCode());
                            } else {
                                if (!mIsAuthInProgress) {
                                    try {
                                        Log.i(TAG, "Attempting to resolve failed connection");
                                        // Set before launching, so a failure that arrives while
                                        // the resolution screen is up is ignored.
                                        mIsAuthInProgress = true;
                                        connectionResult.startResolutionForResult(FitConnectionActivity.this,
                                                RESULT_RESOLUTION_REQUEST_CODE);
                                    } catch (IntentSender.SendIntentException e) {
                                        Log.e(TAG, "Exception while starting resolution activity", e);
                                        sendResultStatusToWearable(5);
                                        mIsAuthInProgress = false;
                                    }
                                }
                            }
                        }
                    })
                    .build();
        }
    }

    // To show the error dialog if the user can't or won't authorize Fit
    private void showErrorDialog(int errorCode) {
        // Request code 0 is never matched in onActivityResult, so no result from this dialog is
        // handled there.
        Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(errorCode, this, 0);
        if (errorDialog == null) {
            // No dialog exists for this code, so the failure is reported at once.
            sendResultStatusToWearable(5);
            return;
        }
        errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                sendResultStatusToWearable(5);
            }
        });
        errorDialog.show();
    }

    // Here is where the connecting to the Fitness API is launched.
    @Override
    protected void onStart() {
        super.onStart();
        // Skips the call while a connection is under way or already up, for example one started
        // from onActivityResult.
        if (!mClient.isConnecting() && !mClient.isConnected()) {
            Log.i(TAG, "Connecting...");
            mClient.connect();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Disconnects while the activity is hidden; onStart connects again when it returns.
        if (mClient.isConnected()) {
            mClient.disconnect();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handle the result of attempting to resolve a failed connection
        if (requestCode == RESULT_RESOLUTION_REQUEST_CODE) {
            // Cleared first, so a later failure can start a new resolution.
            mIsAuthInProgress = false;

            // On approval, connects again so that onConnected can report 1; on cancel or any other
            // result, reports 5.
            if (resultCode == Activity.RESULT_OK) {
                if (!mClient.isConnecting() && !mClient.isConnected()) {
                    mClient.connect();
                }
            } else {
                sendResultStatusToWearable(5);
            }
        }
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the in-progress flag, so a recreated activity, for example after a rotation, does
        // not launch a second resolution.
        outState.putBoolean(AUTH_PENDING, mIsAuthInProgress);
    }

}
