/* Stand-in for Play services' Node (Play services is not on these machines). */
package com.google.android.gms.wearable;

public interface Node {
    String getId();

    String getDisplayName();

    boolean isNearby();
}
