/*
 * Stand-in for Play services' GoogleApiClient (Play services is not on these machines). connect()
 * answers on the main looper: connected, unless an added API refuses the client (see Fitness).
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        int CAUSE_SERVICE_DISCONNECTED = 1;
        int CAUSE_NETWORK_LOST = 2;

        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    /** Lets an API refuse a connection, as a missing sign-in does. */
    public interface ConnectionCheck {
        ConnectionResult check(GoogleApiClient client);
    }

    private final Context mContext;
    private final List<Api> mApis;
    private final List<Scope> mScopes;
    private final List<ConnectionCallbacks> mCallbacks;
    private final List<OnConnectionFailedListener> mFailedListeners;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mConnecting;
    private boolean mConnected;

    private GoogleApiClient(Builder builder) {
        mContext = builder.mContext;
        mApis = builder.mApis;
        mScopes = builder.mScopes;
        mCallbacks = builder.mCallbacks;
        mFailedListeners = builder.mFailedListeners;
    }

    public Context getContext() {
        return mContext;
    }

    public List<Scope> getScopes() {
        return mScopes;
    }

    public void connect() {
        if (mConnected || mConnecting) {
            return;
        }
        mConnecting = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mConnecting) {
                    return;
                }
                mConnecting = false;
                ConnectionResult result = ConnectionResult.SUCCESS;
                for (Api api : mApis) {
                    // Play services has no such per-API hook; here checks come from a static map
                    // keyed by the Api object itself, since Api does not override equals, and once
                    // one fails the rest are skipped.
                    ConnectionCheck check = CHECKS.get(api);
                    if (check != null && result.isSuccess()) {
                        result = check.check(GoogleApiClient.this);
                    }
                }
                if (result.isSuccess()) {
                    mConnected = true;
                    for (ConnectionCallbacks callbacks : new ArrayList<>(mCallbacks)) {
                        callbacks.onConnected(null);
                    }
                } else {
                    for (OnConnectionFailedListener listener : new ArrayList<>(mFailedListeners)) {
                        listener.onConnectionFailed(result);
                    }
                }
            }
        });
    }

    /**
     * Only clears the flags, so a connect still queued finds mConnecting false and returns without
     * calling any listener.
     */
    public void disconnect() {
        mConnecting = false;
        mConnected = false;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public boolean isConnecting() {
        return mConnecting;
    }

    private static final Map<Api, ConnectionCheck> CHECKS = new HashMap<>();

    /** Registers the check an API makes when a client that uses it connects. */
    public static void setConnectionCheck(Api api, ConnectionCheck check) {
        CHECKS.put(api, check);
    }

    public static final class Builder {
        private final Context mContext;
        private final List<Api> mApis = new ArrayList<>();
        private final List<Scope> mScopes = new ArrayList<>();
        private final List<ConnectionCallbacks> mCallbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> mFailedListeners = new ArrayList<>();

        public Builder(Context context) {
            mContext = context;
        }

        public Builder addApi(Api api) {
            mApis.add(api);
            return this;
        }

        public Builder addScope(Scope scope) {
            mScopes.add(scope);
            return this;
        }

        /**
         * Ignores the call, whereas in Play services it makes the client use the default account.
         */
        public Builder useDefaultAccount() {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            mFailedListeners.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
