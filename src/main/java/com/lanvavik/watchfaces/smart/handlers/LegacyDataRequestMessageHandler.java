/*
 * Handles wearable data-request messages for two watch faces. It takes the face name from the end
 * of the message path, asks the factory for that face's updater, and runs it. One prefix string
 * both builds the supported paths and is stripped from incoming paths, so the two stay in step.
 */
package com.lanvavik.watchfaces.smart.handlers;

import android.content.Context;

import com.google.android.gms.wearable.DataMap;
import com.lanvavik.watchfaces.common.MessageReceivedHandler;
import com.lanvavik.watchfaces.common.WearableAPIHelper;
import com.lanvavik.watchfaces.common.companion.dataupdater.WatchFaceDataUpdater;
import com.lanvavik.watchfaces.common.companion.dataupdater.WatchFaceDataUpdaterFactory;
import com.lanvavik.watchfaces.smart.R;

import java.util.ArrayList;
import java.util.List;

public class LegacyDataRequestMessageHandler implements MessageReceivedHandler {

    private Context mContext;

    public LegacyDataRequestMessageHandler(Context context) {
        mContext = context;
    }

    @Override
    public void onMessageReceived(String path, DataMap dataMap, WearableAPIHelper wearableAPIHelper) {

        String dataRequestPath = mContext.getString(R.string.data_path_data_request);
        // The part after the prefix is the face name: the prefix plus "WatchFaceRunway" yields
        // "WatchFaceRunway". A path shorter than the prefix makes substring throw.
        String watchFaceName = path.substring(dataRequestPath.length(), path.length());

        WatchFaceDataUpdater updater = WatchFaceDataUpdaterFactory.createDataUpdater(
                mContext.getPackageName(),
                watchFaceName
        );

        // When the factory returns null for a name, the message is dropped without any reply.
        if (updater != null) {
            updater.updateData(mContext, wearableAPIHelper);
        }

    }

    @Override
    public List<String> getSupportedPaths() {

        // We support data request paths from all of the legacy watch faces

        List<String> supportedPaths = new ArrayList<>();
        // Each suffix here must match a name the factory accepts, or requests on that path are
        // dropped.
        supportedPaths.add(mContext.getString(R.string.data_path_data_request) + "WatchFaceEpisode");
        supportedPaths.add(mContext.getString(R.string.data_path_data_request) + "WatchFaceRunway");

        return supportedPaths;

    }

}
