package com.lanvavik.watchfaces.common.wearable.config;

import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataItemBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;
import com.lanvavik.watchfaces.common.WearableAPIHelper;

/**
 * Writes watch face settings. The faces' settings live in one data item that both the watch and
 * the phone see; each face reads its own keys from it. Legacy faces read theirs from the watch's
 * default SharedPreferences.
 */
public class ConfigWriteHelper {
    public static final String CONFIG_PATH = "/watch_face_config";

    /**
     * Merges the given keys into the settings item, which tells every listener of the change.
     */
    public static void pushConfig(Context context, final DataMap changes, final WearableAPIHelper helper) {
        readConfig(helper, new ConfigCallback() {
            @Override
            public void onConfig(DataMap config) {
                config.putAll(changes);
                helper.putDataMap(CONFIG_PATH, config, null);
            }
        });
    }

    /**
     * Stores the key in the watch's default SharedPreferences, and in the settings item.
     */
    public static void pushLegacyConfig(Context context, WearableAPIHelper helper, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
        DataMap changes = new DataMap();
        changes.putBoolean(key, value);
        pushConfig(context, changes, helper);
    }

    public interface ConfigCallback {
        void onConfig(DataMap config);
    }

    /**
     * Hands the whole settings item to the callback once connected, and again after every change.
     *
     * @return the listener, for Wearable.DataApi.removeListener
     */
    public static DataApi.DataListener listenForConfig(final WearableAPIHelper helper, final ConfigCallback callback) {
        final DataApi.DataListener listener = new DataApi.DataListener() {
            @Override
            public void onDataChanged(DataEventBuffer dataEvents) {
                for (DataEvent event : dataEvents) {
                    if (event.getType() == DataEvent.TYPE_CHANGED
                            && CONFIG_PATH.equals(event.getDataItem().getUri().getPath())) {
                        callback.onConfig(DataMapItem.fromDataItem(event.getDataItem()).getDataMap());
                    }
                }
            }
        };
        helper.runWhenConnected(new Runnable() {
            @Override
            public void run() {
                Wearable.DataApi.addListener(helper.getGoogleApiClient(), listener);
                readConfig(helper, callback);
            }
        });
        return listener;
    }

    /**
     * Reads the whole settings item, empty when none has been written, once connected.
     */
    public static void readConfig(final WearableAPIHelper helper, final ConfigCallback callback) {
        helper.runWhenConnected(new Runnable() {
            @Override
            public void run() {
                Uri uri = new Uri.Builder().scheme("wear").path(CONFIG_PATH).build();
                Wearable.DataApi.getDataItems(helper.getGoogleApiClient(), uri).setResultCallback(
                        new ResultCallback<DataItemBuffer>() {
                            @Override
                            public void onResult(DataItemBuffer items) {
                                DataMap config = new DataMap();
                                for (DataItem item : items) {
                                    config = DataMapItem.fromDataItem(item).getDataMap();
                                }
                                items.release();
                                callback.onConfig(config);
                            }
                        });
            }
        });
    }
}
