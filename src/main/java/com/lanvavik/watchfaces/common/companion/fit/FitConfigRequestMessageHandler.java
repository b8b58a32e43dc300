/*
 * Turns a wearable message on any path starting with "/fit_config_request/" into a launch of a
 * companion configuration activity on the phone. The message's DataMap supplies the intent action
 * and the watch's peer id, which is forwarded as an extra.
 */
package com.lanvavik.watchfaces.common.companion.fit;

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
    public void onMessageReceived(String path, DataMap msgMap, WearableAPIHelper apiHelper) {
        // This is a prefix test, so any path under "/fit_config_request/" is handled and every
        // other path is ignored.
        if (path.startsWith("/fit_config_request/")) {

            String configActivityPackage = msgMap.getString("intent_filter_action");
            String peerID = msgMap.getString("peer_id");

            // Start the config activity
            Intent configAuthIntent = new Intent();
            // The start comes from the application context, not an activity, so a new task is
            // required.
            configAuthIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            configAuthIntent.setAction(configActivityPackage);
            // Android only matches a filter that declares every category on the intent, so the
            // target must declare both.
            configAuthIntent.addCategory("com.google.android.wearable.watchface.category.COMPANION_CONFIGURATION");
            configAuthIntent.addCategory(Intent.CATEGORY_DEFAULT);
            configAuthIntent.putExtra("android.support.wearable.watchface.extra.PEER_ID", peerID);

            Context context = mContext.getApplicationContext();
            context.startActivity(configAuthIntent);
        }
    }

    @Override
    public List<String> getSupportedPaths() {
        // The one prefix this handler answers to.
        return Arrays.asList("/fit_config_request/");
    }
}
