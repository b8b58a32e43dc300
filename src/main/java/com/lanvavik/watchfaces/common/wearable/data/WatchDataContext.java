package com.lanvavik.watchfaces.common.wearable.data;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.wearable.DataMap;
import com.lanvavik.watchfaces.common.WearableAPIHelper;
import com.lanvavik.watchfaces.common.wearable.data.fit.FitFailedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * What a face's data clients share: the Google Fit connection and the data layer. When Fit
 * refuses the connection because the account isn't connected yet, it asks the phone, once, to
 * connect it, and tells the failed listener.
 */
public class WatchDataContext {
    /** The path of the watch's request to connect Google Fit on the phone. */
    public static final String PATH_FIT_CONNECT_REQUEST = "/fit_connect_request";

    /** Hears whether the Fit connection is up for a piece of work. */
    public interface FitConnection {
        void onConnected(GoogleApiClient fitClient);

        void onFailed();
    }

    private final Context mContext;
    private final FitFailedListener mFitFailedListener;
    private final WearableAPIHelper mWearableAPIHelper;
    private final List<FitConnection> mWaitingForFit = new ArrayList<>();
    private GoogleApiClient mFitClient;
    private boolean mConnectRequested;
    private boolean mDestroyed;

    public WatchDataContext(Context context, FitFailedListener fitFailedListener) {
        mContext = context;
        mFitFailedListener = fitFailedListener;
        mWearableAPIHelper = new WearableAPIHelper(context, null);
    }

    public WearableAPIHelper getWearableAPIHelper() {
        return mWearableAPIHelper;
    }

    /**
     * Hands the Fit connection to the work once it is up, or tells it that it failed.
     */
    public void withFit(FitConnection work) {
        if (mDestroyed) {
            return;
        }
        if (mFitClient == null) {
            mFitClient = new GoogleApiClient.Builder(mContext)
                    .addApi(Fitness.HISTORY_API)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(Bundle connectionHint) {
                            for (FitConnection waiting : takeWaiting()) {
                                waiting.onConnected(mFitClient);
                            }
                        }

                        @Override
                        public void onConnectionSuspended(int cause) {
                        }
                    })
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(ConnectionResult result) {
                            onFitFailed(result);
                        }
                    })
                    .build();
        }
        if (mFitClient.isConnected()) {
            work.onConnected(mFitClient);
        } else {
            mWaitingForFit.add(work);
            mFitClient.connect();
        }
    }

    private List<FitConnection> takeWaiting() {
        List<FitConnection> waiting = new ArrayList<>(mWaitingForFit);
        mWaitingForFit.clear();
        return waiting;
    }

    private void onFitFailed(ConnectionResult result) {
        if (result.getErrorCode() == ConnectionResult.SIGN_IN_REQUIRED && !mConnectRequested) {
            mConnectRequested = true;
            mWearableAPIHelper.putMessage(PATH_FIT_CONNECT_REQUEST, new DataMap().toByteArray(), null);
        }
        if (mFitFailedListener != null) {
            mFitFailedListener.onFitFailed(result.toString());
        }
        for (FitConnection waiting : takeWaiting()) {
            waiting.onFailed();
        }
    }

    public void onDestroy() {
        if (!mDestroyed) {
            mDestroyed = true;
            mWaitingForFit.clear();
            if (mFitClient != null) {
                mFitClient.disconnect();
            }
            mWearableAPIHelper.onDestroy();
        }
    }
}
