/*
 * Handles one message path: any message on it, whatever its payload, launches
 * FitConnectionActivity from the given context.
 */
package com.lanvavik.watchfaces.smart.data.fit;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.wearable.DataMap;
import com.lanvavik.watchfaces.common.MessageReceivedHandler;
import com.lanvavik.watchfaces.common.WearableAPIHelper;
import com.lanvavik.watchfaces.common.wearable.data.WatchDataContext;

import java.util.Collections;
import java.util.List;

/**
 * Opens the Google Fit connection screen when the watch asks for Fit to be connected.
 */
public class FitConnectRequestMessageHandler implements MessageReceivedHandler {

    /**
     * Reuses the path constant from WatchDataContext, so the sender and this handler agree on the
     * path.
     */
    public static final String PATH_FIT_CONNECT_REQUEST = WatchDataContext.PATH_FIT_CONNECT_REQUEST;

    private final Context mContext;

    public FitConnectRequestMessageHandler(Context context) {
        mContext = context;
    }

    @Override
    public void onMessageReceived(String path, DataMap dataMap, WearableAPIHelper wearableAPIHelper) {
        Intent intent = new Intent(mContext, FitConnectionActivity.class);
        // Required because the context may not be an activity, and starting an activity from a
        // non-activity context needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    @Override
    public List<String> getSupportedPaths() {
        return Collections.singletonList(PATH_FIT_CONNECT_REQUEST);
    }
}
