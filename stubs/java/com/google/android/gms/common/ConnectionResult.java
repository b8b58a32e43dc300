/* Stand-in for Play services' ConnectionResult (Play services is not on these machines). */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

public final class ConnectionResult {
    public static final int SUCCESS_CODE = 0;
    public static final int SIGN_IN_REQUIRED = 4;
    public static final int CANCELED = 13;
    /**
     * Here SUCCESS is a result object and the code is SUCCESS_CODE; in Play services
     * ConnectionResult.SUCCESS is the int 0.
     */
    public static final ConnectionResult SUCCESS = new ConnectionResult(SUCCESS_CODE, null);

    private final int mErrorCode;
    private final PendingIntent mResolution;

    public ConnectionResult(int errorCode, PendingIntent resolution) {
        mErrorCode = errorCode;
        mResolution = resolution;
    }

    public boolean isSuccess() {
        return mErrorCode == SUCCESS_CODE;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public boolean hasResolution() {
        return mResolution != null;
    }

    public void startResolutionForResult(Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        if (mResolution != null) {
            activity.startIntentSenderForResult(mResolution.getIntentSender(), requestCode, null, 0, 0, 0);
        }
    }

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + mErrorCode + ", resolution=" + mResolution + "}";
    }
}
