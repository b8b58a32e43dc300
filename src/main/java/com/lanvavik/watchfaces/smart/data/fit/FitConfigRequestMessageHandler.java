/*
 * Turns a wearable message on the Fit config path into an activity launch on the phone. It builds
 * an intent from the action and peer id carried in the message's DataMap, adds the
 * companion-configuration and default categories, and starts it from the application context.
 */
package com.lanvavik.watchfaces.smart.data.fit;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.wearable.DataMap;
import com.lanvavik.watchfaces.common.MessageReceivedHandler;
import com.lanvavik.watchfaces.common.WearableAPIHelper;

import java.util.Arrays;
import java.util.List;

public class FitConfigRequestMessageHandler implements MessageReceivedHandler {

    private static final String TAG = FitConfigRequestMessageHandler.class.getSimpleName();
    private Context mContext = null;

    public FitConfigRequestMessageHandler(Context context) {
        mContext = context;
    }

    @Override
    public void onMessageReceived(String path, DataMap data, WearableAPIHelper apiHelper) {
        // Matches by prefix, so any path beginning with /fit_config_request/ is handled and every
        // other path is ignored.
        if (path.startsWith("/fit_config_request/")) {
            String intentFilterAction = data.getString("intent_filter_action");
            String peerId = data.getString("peer_id");
            Intent startIntent = new Intent();
            // NEW_TASK is required because the start comes from the application context, not from
            // an activity.
            startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startIntent.setAction(intentFilterAction);
            startIntent.addCategory("com.google.android.wearable.watchface.category.COMPANION_CONFIGURATION");
            startIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // Passes the sender's peer id on to the configuration screen under the standard
            // wearable watch-face extra.
            startIntent.putExtra("android.support.wearable.watchface.extra.PEER_ID", peerId);
            mContext.getApplicationContext().startActivity(startIntent);
        }
    }

    @Override
    public List<String> getSupportedPaths() {
        // Advertises the same prefix that onMessageReceived checks.
        return Arrays.asList(new String[]{"/fit_config_request/"});
    }
}
