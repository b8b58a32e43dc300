package com.lanvavik.watchfaces.common.wearable.data;

/**
 * Hears a watch data client on the main thread: new data, or whether the data may be read.
 */
public interface WatchDataListener<T> {

    void onWatchDataUpdated(T data);

    void onPermissionGranted();

    void onPermissionDenied();
}
