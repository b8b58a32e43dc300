package com.lanvavik.watchfaces.common.companion.dataupdater;

import android.content.Context;

import com.lanvavik.watchfaces.common.WearableAPIHelper;

/**
 * Gathers the data a watch face asked for and sends it to the watch.
 */
public interface WatchFaceDataUpdater {

    void updateData(Context context, WearableAPIHelper wearableAPIHelper);
}
