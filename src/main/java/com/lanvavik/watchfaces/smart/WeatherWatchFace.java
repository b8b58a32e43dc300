/*
 * Bridges the phone's weather data items to subclasses. A data listener, added once the Wearable
 * connection is up, parses each changed item at the weather-response path with Gson and converts
 * it through toWeatherData. The result goes to onWeatherDataChanged after layout. Requests go out
 * as an empty message whose path ends with the subclass's simple name, so each face's request can
 * be told apart.
 */
package com.lanvavik.watchfaces.smart;

import android.Manifest;
import android.content.pm.PackageManager;

import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanvavik.watchfaces.common.wearable.data.weather.CurrentWeather;
import com.lanvavik.watchfaces.common.wearable.data.weather.Forecast;
import com.lanvavik.watchfaces.common.wearable.data.weather.ForecastItem;
import com.lanvavik.watchfaces.common.wearable.legacy.LegacyWatchFace;
import com.lanvavik.watchfaces.common.wearable.legacy.UpdateRate;
import com.lanvavik.watchfaces.common.wearable.legacy.WatchTime;
import com.lanvavik.watchfaces.common.weather.WeatherConditionCode;
import com.lanvavik.watchfaces.common.weather.WeatherData;
import com.lanvavik.watchfaces.common.weather.WeatherDataPoint;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * A legacy face that shows the weather. It asks the phone for weather once laid out, on every hour,
 * and when asked to; the phone answers with a data item holding the current weather and forecast
 * JSON, which arrives at onWeatherDataChanged. Without location permission it reports
 * onPermissionDenied instead of asking.
 */
public abstract class WeatherWatchFace extends LegacyWatchFace {

    /**
     * Runs after layout with each parsed update; the current conditions inside are null when the
     * phone sent no dated current weather.
     */
    protected abstract void onWeatherDataChanged(WeatherData weatherData);

    @Override
    protected void onUpdate(UpdateRate updateRate, WatchTime watchTime) {
        super.onUpdate(updateRate, watchTime);
        // Only the hourly tick sends a request, so phone round trips stay at one an hour plus the
        // layout and manual ones.
        if (updateRate == UpdateRate.HOUR) {
            requestWeather();
        }
    }

    /**
     * Asks the phone for weather, or reports that location permission is missing.
     */
    public void requestWeather() {
        // Checked on every request, so a permission granted later takes effect on the next hourly
        // or manual request.
        if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            onPermissionDenied();
            return;
        }
        onPermissionGranted();
        // The payload is an empty DataMap and only the path carries meaning: a subclass named
        // FooFace sends on the request path followed by FooFace.
        mWearableAPIHelper.putMessage(getString(R.string.data_path_data_request) + getClass().getSimpleName(),
                new DataMap().toByteArray(), null);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Adding the listener waits for the client to connect, because DataApi calls need a
        // connected client.
        mWearableAPIHelper.runWhenConnected(new Runnable() {
            @Override
            public void run() {
                Wearable.DataApi.addListener(mWearableAPIHelper.getGoogleApiClient(), mWeatherListener);
            }
        });
        // The first request waits for layout, so the answer arrives when the face can draw it.
        runWhenLaidOut(new Runnable() {
            @Override
            public void run() {
                requestWeather();
            }
        });
    }

    @Override
    public void onDestroy() {
        Wearable.DataApi.removeListener(mWearableAPIHelper.getGoogleApiClient(), mWeatherListener);
        super.onDestroy();
    }

    private final DataApi.DataListener mWeatherListener = new DataApi.DataListener() {
        @Override
        public void onDataChanged(DataEventBuffer dataEvents) {
            onWeatherChanged(dataEvents);
        }
    };

    private void onWeatherChanged(DataEventBuffer dataEvents) {
        String weatherPath = getString(R.string.data_path_weather_response);
        for (DataEvent event : dataEvents) {
            // Deleted items and items at other paths are skipped.
            if (event.getType() == DataEvent.TYPE_CHANGED
                    && weatherPath.equals(event.getDataItem().getUri().getPath())) {
                DataMap dataMap = DataMapItem.fromDataItem(event.getDataItem()).getDataMap();
                // Dates in the JSON are read as month-day-year with a 12-hour clock and an AM/PM
                // marker.
                Gson gson = new GsonBuilder().setDateFormat("MM-dd-yyyy hh:mma").create();
                // A missing key gives a null string and so a null object, which toWeatherData
                // accepts.
                final WeatherData weatherData = toWeatherData(
                        gson.fromJson(dataMap.getString(getString(R.string.data_key_weather_current)), CurrentWeather.class),
                        gson.fromJson(dataMap.getString(getString(R.string.data_key_weather_forecast)), Forecast.class));
                // The final local ties this callback to this one update, even if more arrive
                // before layout.
                runWhenLaidOut(new Runnable() {
                    @Override
                    public void run() {
                        onWeatherDataChanged(weatherData);
                    }
                });
            }
        }
    }

    /**
     * The phone's weather as the faces use it: conditions by day or night, forecast temperatures as
     * the middle of each item's low and high.
     */
    static WeatherData toWeatherData(CurrentWeather currentWeather, Forecast forecast) {
        // Sunrise and sunset decide day or night for every point and become WeatherData's times;
        // missing ones become 0.
        Date sunrise = currentWeather == null ? null : currentWeather.getSunrise();
        Date sunset = currentWeather == null ? null : currentWeather.getSunset();
        WeatherDataPoint current = null;
        // Without a current date no current point is built, and getNextUniqueConditions then
        // returns null.
        if (currentWeather != null && currentWeather.getDate() != null) {
            current = new WeatherDataPoint(currentWeather.getDate().getTime(), currentWeather.getTemperatureF(),
                    WeatherConditionCode.fromOpenWeatherMapId(currentWeather.getPrioWeatherCode(),
                            isNight(currentWeather.getDate(), sunrise, sunset)));
        }
        List<WeatherDataPoint> points = new ArrayList<>();
        if (forecast != null) {
            for (ForecastItem item : forecast.getForecastItems()) {
                if (item.getDate() != null) {
                    // Midpoint example: a low of 50 and a high of 70 give 60.
                    points.add(new WeatherDataPoint(item.getDate().getTime(),
                            (item.getLowTemperatureF() + item.getHighTemperatureF()) / 2,
                            WeatherConditionCode.fromOpenWeatherMapId(item.getPrioWeatherCode(),
                                    isNight(item.getDate(), sunrise, sunset))));
                }
            }
        }
        return new WeatherData(current, points,
                sunrise == null ? 0 : sunrise.getTime() / 1000, sunset == null ? 0 : sunset.getTime() / 1000);
    }

    /**
     * Whether the time of day of a date lies before sunrise's or after sunset's.
     */
    static boolean isNight(Date date, Date sunrise, Date sunset) {
        // Without both times, every point counts as day.
        if (sunrise == null || sunset == null) {
            return false;
        }
        int minute = minuteOfDay(date);
        // Only the time of day is compared, so a forecast item on another day uses these same
        // sunrise and sunset times. With sunrise at minute 390 and sunset at 1200, minute 1275 is
        // night, 720 is day, and exactly 1200 is night.
        return minute < minuteOfDay(sunrise) || minute >= minuteOfDay(sunset);
    }

    private static int minuteOfDay(Date date) {
        // Calendar.getInstance uses the default time zone, so all three dates are read on the
        // device's local clock.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
    }
}
