/*
 * Receives watch messages on the phone and routes them by path prefix to the handlers in the list
 * subclasses fill, giving each the decoded data map and a shared helper whose connection lives
 * from onCreate to onDestroy.
 */
package com.lanvavik.watchfaces.common.companion;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;
import com.lanvavik.watchfaces.common.MessageReceivedHandler;
import com.lanvavik.watchfaces.common.WearableAPIHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's listener for the watch's messages. Each message goes to every handler with a
 * supported path that the message's path starts with; a message no handler supports is dropped.
 */
public class CompanionService extends WearableListenerService {

    /**
     * Filled by subclasses and checked in list order; one message can reach several handlers.
     */
    protected final List<MessageReceivedHandler> mMessageReceivedHandlers = new ArrayList<>();

    private WearableAPIHelper mWearableAPIHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        mWearableAPIHelper = new WearableAPIHelper(this, null);
    }

    @Override
    public void onDestroy() {
        mWearableAPIHelper.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        String path = messageEvent.getPath();
        for (MessageReceivedHandler handler : mMessageReceivedHandlers) {
            if (supports(handler, path)) {
                // The data is decoded again for each matching handler, so handlers do not share a
                // DataMap.
                handler.onMessageReceived(path, DataMap.fromByteArray(messageEvent.getData()), mWearableAPIHelper);
            }
        }
    }

    static boolean supports(MessageReceivedHandler handler, String path) {
        for (String supportedPath : handler.getSupportedPaths()) {
            // Prefix match: supported path "/config" accepts "/config/colour" and also
            // "/configure".
            if (path.startsWith(supportedPath)) {
                return true;
            }
        }
        return false;
    }
}
