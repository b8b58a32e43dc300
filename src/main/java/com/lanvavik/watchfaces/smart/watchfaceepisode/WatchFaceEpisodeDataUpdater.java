/*
 * Serves data requests for the Episode face. Each request is handed to one weather updater, which
 * is built when this object is constructed, and this class does nothing else with the request.
 */
package com.lanvavik.watchfaces.smart.watchfaceepisode;

import android.content.Context;

import com.lanvavik.watchfaces.common.WearableAPIHelper;
import com.lanvavik.watchfaces.common.companion.dataupdater.WatchFaceDataUpdater;
import com.lanvavik.watchfaces.smart.dataupdaters.Constants;
import com.lanvavik.watchfaces.smart.dataupdaters.weather.openweathermap.OpenWeatherMapUpdater;

public class WatchFaceEpisodeDataUpdater implements WatchFaceDataUpdater {

    private OpenWeatherMapUpdater mOpenWeatherMapUpdater;

    /**
     * Each instance builds its own weather updater with the key from Constants.
     */
    public WatchFaceEpisodeDataUpdater() {
        mOpenWeatherMapUpdater = new OpenWeatherMapUpdater(Constants.OPEN_WEATHER_API_KEY);
    }

    @Override
    public void updateData(Context context, WearableAPIHelper wearableAPIHelper) {
        // The context and helper are passed on unchanged, so all of the work is done inside the
        // weather updater.
        mOpenWeatherMapUpdater.updateData(context, wearableAPIHelper);
    }

}
