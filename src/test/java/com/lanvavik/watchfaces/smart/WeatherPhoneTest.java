/*
 * Checks the weather answer the phone companion writes for watch requests, and the helpers it and
 * the watch rely on: updater lookup by face name, choosing among several condition codes, mapping
 * OpenWeatherMap ids to conditions, and reading forecast times as UTC. Weather data comes from a
 * CSV served by the phone host, which is stopped after each test.
 */
package com.lanvavik.watchfaces.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataItemBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Wearable;
import com.lanvavik.watchfaces.common.WearableAPIHelper;
import com.lanvavik.watchfaces.common.companion.dataupdater.WatchFaceDataUpdaterFactory;
import com.lanvavik.watchfaces.common.weather.WeatherConditionCode;
import com.lanvavik.watchfaces.host.PhoneHost;
import com.lanvavik.watchfaces.smart.dataupdaters.weather.ForecastItem;
import com.lanvavik.watchfaces.smart.dataupdaters.weather.helpers.WeatherHelper;
import com.lanvavik.watchfaces.smart.dataupdaters.weather.openweathermap.data.OpenWeatherClouds;
import com.lanvavik.watchfaces.smart.dataupdaters.weather.openweathermap.data.OpenWeatherForecastItem;
import com.lanvavik.watchfaces.smart.dataupdaters.weather.openweathermap.data.OpenWeatherMain;
import com.lanvavik.watchfaces.smart.watchfaceepisode.WatchFaceEpisodeDataUpdater;
import com.lanvavik.watchfaces.smart.watchfacerunway.WatchFaceRunwayDataUpdater;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.util.TimeZone;

/**
 * The phone's weather answer and the rules it and the watch rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherPhoneTest {

    @After
    public void stopWeather() {
        PhoneHost.stopWeather();
    }

    private static DataMap weatherItem(WearableAPIHelper watch) {
        Uri uri = new Uri.Builder().scheme("wear").path("/watchfaces_response/weather").build();
        // await blocks until the data items are available, which keeps the read synchronous inside
        // the test.
        DataItemBuffer items = Wearable.DataApi.getDataItems(watch.getGoogleApiClient(), uri).await();
        for (DataItem item : items) {
            return DataMap.fromByteArray(item.getData());
        }
        return null;
    }

    @Test
    public void answersEitherFaceAndNoOther() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        PhoneHost.startCompanion();
        // The default zone is set to UTC before the weather host starts.
        PhoneHost.sWeather = PhoneHost.startWeather(Paths.get("stubs/data/weather.csv"));
        PhoneHost.setLocation(38.7, -9.1);
        WearableAPIHelper watch = new WearableAPIHelper(RuntimeEnvironment.getApplication(), null);

        watch.putMessage("/watchfaces_request/WatchFaceNext", new DataMap().toByteArray(), null);
        PhoneHost.settle(38.7, -9.1);
        // A request from a face that has no data updater writes no weather item at all.
        assertNull(weatherItem(watch));

        watch.putMessage("/watchfaces_request/WatchFaceRunway", new DataMap().toByteArray(), null);
        PhoneHost.settle(38.7, -9.1);
        DataMap answer = weatherItem(watch);
        // Lisbon's station, not Oslo's: 10 C is 50 F.
        assertTrue(answer.getString("weather_current").contains("\"mTemperatureF\":50.0"));
        assertTrue(answer.getString("weather_forecast").contains("mForecastItems"));
    }

    @Test
    public void updatersAreFoundByFaceName() {
        String app = "com.lanvavik.watchfaces.smart";
        assertTrue(WatchFaceDataUpdaterFactory.createDataUpdater(app, "WatchFaceEpisode") instanceof WatchFaceEpisodeDataUpdater);
        assertTrue(WatchFaceDataUpdaterFactory.createDataUpdater(app, "WatchFaceRunway") instanceof WatchFaceRunwayDataUpdater);
        // A face with no updater of its own gets null rather than a default updater.
        assertNull(WatchFaceDataUpdaterFactory.createDataUpdater(app, "WatchFaceNext"));
    }

    @Test
    public void theMostSevereCodeWins() {
        // Each case returns one of the given codes: 901 over 800, 500 and 200; 201 over 500 and
        // 600; 601 over 701 and 500; 802 over 803.
        assertEquals(901, WeatherHelper.getPrioritizedWeatherCode(new int[]{800, 500, 901, 200}));
        assertEquals(201, WeatherHelper.getPrioritizedWeatherCode(new int[]{500, 201, 600}));
        assertEquals(601, WeatherHelper.getPrioritizedWeatherCode(new int[]{701, 601, 500}));
        assertEquals(802, WeatherHelper.getPrioritizedWeatherCode(new int[]{802, 803}));
    }

    @Test
    public void openWeatherMapIdsMapToConditions() {
        assertEquals(WeatherConditionCode.RAIN, WeatherConditionCode.fromOpenWeatherMapId(201, false));
        assertEquals(WeatherConditionCode.SLEET, WeatherConditionCode.fromOpenWeatherMapId(511, false));
        assertEquals(WeatherConditionCode.SNOW, WeatherConditionCode.fromOpenWeatherMapId(601, false));
        assertEquals(WeatherConditionCode.FOG, WeatherConditionCode.fromOpenWeatherMapId(741, false));
        assertEquals(WeatherConditionCode.WIND, WeatherConditionCode.fromOpenWeatherMapId(781, false));
        // The flag picks the night variant where one exists: 800 with it gives CLEAR_NIGHT, while
        // 804 stays CLOUDY either way; 0 maps to UNKNOWN.
        assertEquals(WeatherConditionCode.CLEAR_NIGHT, WeatherConditionCode.fromOpenWeatherMapId(800, true));
        assertEquals(WeatherConditionCode.PARTLY_CLOUDY_DAY, WeatherConditionCode.fromOpenWeatherMapId(802, false));
        assertEquals(WeatherConditionCode.CLOUDY, WeatherConditionCode.fromOpenWeatherMapId(804, true));
        assertEquals(WeatherConditionCode.UNKNOWN, WeatherConditionCode.fromOpenWeatherMapId(0, false));
    }

    @Test
    public void forecastTimesAreUtc() {
        // With a default zone that is not UTC, a dt_txt read in local time would land away from
        // UTC; the expected value is the host's weather time plus 150 minutes.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Oslo"));
        OpenWeatherForecastItem item = new OpenWeatherForecastItem();
        item.dt_txt = "2027-01-15 12:00:00";
        item.main = new OpenWeatherMain();
        item.clouds = new OpenWeatherClouds();
        assertEquals(PhoneHost.WEATHER_TIME + 150 * 60_000L, new ForecastItem(item).getDate().getTime());
    }
}
