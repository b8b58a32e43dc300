/* Stand-in for Play services' MessageEvent (Play services is not on these machines). */
package com.google.android.gms.wearable;

public interface MessageEvent {
    String getPath();

    byte[] getData();

    String getSourceNodeId();

    int getRequestId();
}
