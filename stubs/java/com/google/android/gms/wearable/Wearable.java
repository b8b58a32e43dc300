/*
 * Stand-in for Play services' Wearable entry point (Play services is not on these machines).
 * Its APIs route messages and data items in this process between a watch node and a phone node.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

public class Wearable {
    public static final Api API = new Api("Wearable.API");

    private static final DataLayer DATA_LAYER = new DataLayer();

    public static final MessageApi MessageApi = DATA_LAYER;
    public static final NodeApi NodeApi = DATA_LAYER;
    public static final DataApi DataApi = DATA_LAYER;
}
