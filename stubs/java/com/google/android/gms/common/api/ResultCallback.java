/* Stand-in for Play services' ResultCallback (Play services is not on these machines). */
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
