/*
 * Fetches weather for the device's location and pushes it to the wearable data layer. updateData
 * asks the network provider for fixes and starts a timer. Whichever of the listener and the timer
 * claims mLocationFound first calls requestWeatherData, and the timer falls back to the last known
 * location. Both calls then run asynchronously, each success stores its JSON, and onDataReceived
 * sends one DataMap once both strings are present. updateData must run first because it sets the
 * context, location manager and API helper the callbacks use.
 */
package com.lanvavik.watchfaces.smart.dataupdaters.weather.openweathermap;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.wearable.DataMap;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanvavik.watchfaces.common.WearableAPIHelper;
import com.lanvavik.watchfaces.common.companion.dataupdater.WatchFaceDataUpdater;
import com.lanvavik.watchfaces.smart.R;
import com.lanvavik.watchfaces.smart.dataupdaters.weather.CurrentWeather;
import com.lanvavik.watchfaces.smart.dataupdaters.weather.Forecast;
import com.lanvavik.watchfaces.smart.dataupdaters.weather.openweathermap.data.OpenWeatherCurrent;
import com.lanvavik.watchfaces.smart.dataupdaters.weather.openweathermap.data.OpenWeatherForecast;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class OpenWeatherMapUpdater implements WatchFaceDataUpdater {
    private static final String TAG = OpenWeatherMapUpdater.class.getSimpleName();

    /**
     * Milliseconds to wait for a fix before falling back to the last known location.
     */
    private static final int MAX_LOCATION_WAIT_TIME = 10000;

    private static final String OPEN_WEATHER_MAP_URL = "https://api.openweathermap.org/data/2.5";

    private WearableAPIHelper mAPIHelper;

    /** Set by whichever of the location listener and the timeout takes the request. */
    private final AtomicBoolean mLocationFound = new AtomicBoolean();

    /**
     * JSON from the two calls; nothing is sent while either is null.
     */
    private String mCurrentWeatherJson;
    private String mForecastJson;

    private LocationManager mLocationManager;
    private Context mContext;

    /**
     * The open Weather Map Service implementation to get the weather
     */
    private OpenWeatherMapService mOpenWeatherMapService;

    public OpenWeatherMapUpdater(String apiKey) {
        RestAdapter restAdapter = new RestAdapter.Builder()
                // The system property openweathermap.url points the updater at another endpoint.
                .setEndpoint(System.getProperty("openweathermap.url", OPEN_WEATHER_MAP_URL))
                .setRequestInterceptor(new OpenWeatherMapRequestInterceptor(apiKey))
                .build();

        mOpenWeatherMapService = restAdapter.create(OpenWeatherMapService.class);
    }

    @Override
    public void updateData(Context context, WearableAPIHelper apiHelper) {
        mContext = context;
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        mAPIHelper = apiHelper;

        // A minimum time and distance of 0 ask for fixes as often as the provider gives them. The
        // listener stops updates after the first fix.
        mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mLocationListener);

        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Cancelling from inside the task ends the timer's thread after this single run.
                timer.cancel();
                // getAndSet claims the request atomically. If the listener already got a fix this
                // does nothing, and otherwise any later fix is dropped by the listener.
                if (!mLocationFound.getAndSet(true)) {
                    Log.d(TAG, "Location not found in time, using last known location");
                    mLocationManager.removeUpdates(mLocationListener);
                    Location loc = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    // With no last known location, no weather is requested in this update.
                    if (loc != null) {
                        requestWeatherData(loc);
                    }
                }
            }
        }, MAX_LOCATION_WAIT_TIME);
    }

    private void requestWeatherData(Location loc){

        // The two calls can finish in either order, so each success calls onDataReceived, which
        // waits until the other result is also stored.
        mOpenWeatherMapService.getCurrentWeather(loc.getLatitude(), loc.getLongitude(), new Callback<OpenWeatherCurrent>() {
            @Override
            public void success(OpenWeatherCurrent openWeatherCurrent, Response response) {
                // Date fields such as sunrise and sunset are written in this 12-hour pattern, with
                // the time shown as, for example, 07:05AM.
                Gson gson = new GsonBuilder().setDateFormat("MM-dd-yyyy hh:mma").create();
                CurrentWeather currentWeather = new CurrentWeather(openWeatherCurrent);
                mCurrentWeatherJson = gson.toJson(currentWeather);
                onDataReceived();
            }

            @Override
            public void failure(RetrofitError error) {
                // A failure is only logged, and onDataReceived is not called from here.
                Log.e(TAG, "Error getting current weather: " + error.toString());
            }
        });

        mOpenWeatherMapService.getForecast(loc.getLatitude(), loc.getLongitude(), new Callback<OpenWeatherForecast>() {
            @Override
            public void success(OpenWeatherForecast openWeatherForecast, Response response) {
                Gson gson = new GsonBuilder().setDateFormat("MM-dd-yyyy hh:mma").create();
                Forecast forecast = new Forecast(openWeatherForecast);
                mForecastJson = gson.toJson(forecast);
                onDataReceived();
            }

            @Override
            public void failure(RetrofitError error) {
                Log.e(TAG, "Error getting weather forecast: " + error.toString());
            }
        });
    }

    private void onDataReceived(){

        // Example: if the forecast arrives first, mCurrentWeatherJson is still null and nothing is
        // sent. The later current-weather success then sends both strings.
        if(mCurrentWeatherJson != null && mForecastJson != null){
            DataMap dataMap = new DataMap();
            dataMap.putString(mContext.getString(R.string.data_key_weather_current), mCurrentWeatherJson);
            dataMap.putString(mContext.getString(R.string.data_key_weather_forecast), mForecastJson);
            // Records when this map was built, in milliseconds since the epoch.
            dataMap.putLong(mContext.getString(R.string.data_key_weather_timestamp), System.currentTimeMillis());

            mAPIHelper.putDataMap(mContext.getString(R.string.data_path_weather_response), dataMap, null);
        }
    }

    //region Location Manager
    private LocationListener mLocationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            // Updates are removed on the first fix so the provider stops calling back.
            mLocationManager.removeUpdates(mLocationListener);
            // If the timer already claimed the request, this fix is dropped so the weather is not
            // fetched twice.
            if (mLocationFound.getAndSet(true)) {
                return;
            }

            requestWeatherData(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {}

        @Override
        public void onProviderEnabled(String provider) {}

        @Override
        public void onProviderDisabled(String provider) {}
    };
    //endregion
}
