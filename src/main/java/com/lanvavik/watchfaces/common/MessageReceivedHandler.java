package com.lanvavik.watchfaces.common;

import com.google.android.gms.wearable.DataMap;

import java.util.List;

/**
 * Handles the messages whose path starts with one of its supported paths.
 */
public interface MessageReceivedHandler {

    void onMessageReceived(String path, DataMap dataMap, WearableAPIHelper wearableAPIHelper);

    List<String> getSupportedPaths();
}
