/*
 * Wraps a GoogleApiClient for the Wearable API and gives callers a queue for work that needs a
 * connection. The constructor starts connecting; runWhenConnected runs work at once or queues it
 * and reconnects, and onConnected tells the listener first, then drains the queue. putMessage
 * counts each send from the call until the node lookup answers. onDestroy only marks the helper
 * destroyed; disconnectIfDestroyed disconnects once that count is zero and the queue is empty, and
 * is checked again after each drain and each finished send.
 */
package com.lanvavik.watchfaces.common;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects to the Wearable data layer and sends messages and data items to the paired device.
 * Work asked for before the connection is up waits for it; onDestroy disconnects only once the
 * work already asked for has been handed to the data layer.
 */
public class WearableAPIHelper implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Connection events passed through as they come; with a null listener they are dropped.
     */
    public interface WearableAPIHelperListener {
        void onWearableAPIConnected(GoogleApiClient apiClient);

        void onWearableAPIConnectionSuspended(int cause);

        void onWearableAPIConnectionFailed(ConnectionResult connectionResult);
    }

    private final GoogleApiClient mGoogleApiClient;
    private final WearableAPIHelperListener mListener;
    /**
     * Work waiting for onConnected, run in the order it was queued.
     */
    private final List<Runnable> mPendingWork = new ArrayList<>();
    /**
     * Messages counted from putMessage until their node lookup answers, so a requested disconnect
     * waits for them.
     */
    private int mSendsInFlight;
    private boolean mDestroyed;

    public WearableAPIHelper(Context context, WearableAPIHelperListener listener) {
        mListener = listener;
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        mGoogleApiClient.connect();
    }

    public GoogleApiClient getGoogleApiClient() {
        return mGoogleApiClient;
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        if (mListener != null) {
            mListener.onWearableAPIConnected(mGoogleApiClient);
        }
        // Copied and cleared first so work that queues more work cannot change the list mid-loop;
        // with the client connected, such calls run at once anyway.
        List<Runnable> work = new ArrayList<>(mPendingWork);
        mPendingWork.clear();
        for (Runnable runnable : work) {
            runnable.run();
        }
        // The drain may have been the last thing holding back a requested disconnect.
        disconnectIfDestroyed();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        if (mListener != null) {
            mListener.onWearableAPIConnectionSuspended(cause);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (mListener != null) {
            mListener.onWearableAPIConnectionFailed(connectionResult);
        }
    }

    /**
     * Runs the work now if connected, else once the connection is up.
     */
    public void runWhenConnected(Runnable work) {
        if (mGoogleApiClient.isConnected()) {
            work.run();
        } else {
            mPendingWork.add(work);
            // connect does nothing while a connection is already under way, so repeated calls just
            // make sure one is started.
            mGoogleApiClient.connect();
        }
    }

    /**
     * Sends a message to every connected node. The callback gets the last node's result.
     */
    public void putMessage(final String path, final byte[] data,
                           final ResultCallback<MessageApi.SendMessageResult> callback) {
        // Counted before queuing, so an onDestroy between now and the send cannot disconnect.
        mSendsInFlight++;
        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).setResultCallback(
                        new ResultCallback<NodeApi.GetConnectedNodesResult>() {
                            @Override
                            public void onResult(NodeApi.GetConnectedNodesResult result) {
                                // Every connected node gets the message, but only the last send's
                                // result reaches the callback; with no nodes the callback never
                                // runs.
                                PendingResult<MessageApi.SendMessageResult> sent = null;
                                for (Node node : result.getNodes()) {
                                    sent = Wearable.MessageApi.sendMessage(mGoogleApiClient, node.getId(), path, data);
                                }
                                if (sent != null && callback != null) {
                                    sent.setResultCallback(callback);
                                }
                                // Decremented only after the sends are handed off, so a pending
                                // destroy may now disconnect.
                                mSendsInFlight--;
                                disconnectIfDestroyed();
                            }
                        });
            }
        });
    }

    /**
     * Puts a data item at the path, seen by both nodes.
     */
    public void putDataMap(final String path, final DataMap dataMap,
                           final ResultCallback<DataApi.DataItemResult> callback) {
        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                PutDataMapRequest request = PutDataMapRequest.create(path);
                // The map is copied into the request when the work runs, so changes the caller
                // makes before the connection is up are included.
                request.getDataMap().putAll(dataMap);
                PendingResult<DataApi.DataItemResult> put =
                        Wearable.DataApi.putDataItem(mGoogleApiClient, request.asPutDataRequest());
                if (callback != null) {
                    put.setResultCallback(callback);
                }
            }
        });
    }

    public void onDestroy() {
        mDestroyed = true;
        disconnectIfDestroyed();
    }

    private void disconnectIfDestroyed() {
        // All three must hold: for example, destroyed with one message still awaiting its node
        // lookup waits for that callback.
        if (mDestroyed && mSendsInFlight == 0 && mPendingWork.isEmpty()) {
            mGoogleApiClient.disconnect();
        }
    }
}
