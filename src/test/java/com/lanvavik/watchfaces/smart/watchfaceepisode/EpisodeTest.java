/*
 * Robolectric tests for the Episode face on weather served by PhoneHost. They cover the current
 * condition and the next differing one named in words, and a gradient whose top turns black in
 * low-bit mode and grey in ambient. They also cover a tap that asks again for location, weather
 * dropped after three hours, and the six-hour window for the next word. The boolean given to
 * startWeatherFace decides whether the face starts with location permission, and stopWeather()
 * runs after every test, even one that already called it.
 */
package com.lanvavik.watchfaces.smart.watchfaceepisode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.lanvavik.watchfaces.common.wearable.legacy.LegacyAccess;
import com.lanvavik.watchfaces.common.weather.WeatherConditionCode;
import com.lanvavik.watchfaces.common.weather.WeatherData;
import com.lanvavik.watchfaces.common.weather.WeatherDataPoint;
import com.lanvavik.watchfaces.host.FaceHost;
import com.lanvavik.watchfaces.host.PhoneHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class EpisodeTest {

    @After
    public void stopWeather() {
        PhoneHost.stopWeather();
    }

    @Test
    public void showsTheWeatherInWordsOverAGradient() throws Exception {
        FaceHost host = PhoneHost.startWeatherFace(WatchFaceEpisode.class, true);
        EpisodeWatchFaceModel model = LegacyAccess.model(host.service);
        WeatherData weather = model.getLatestWeatherData();
        // Oslo at 09:00 UTC: 803 broken clouds, then 500 light rain at 12:00.
        assertEquals(WeatherConditionCode.CLOUDY, weather.getCurrentConditions().getWeatherConditionCode());
        assertEquals("Clouds", model.getWeatherTextForCode(weather.getCurrentConditions().getWeatherConditionCode()));
        assertEquals("Rain", model.getWeatherTextForCode(model.getFirstDifferentWeatherEvent(weather).getWeatherConditionCode()));

        Bitmap interactive = host.frame().copy(Bitmap.Config.ARGB_8888, false);
        // Differing top and bottom pixels show a gradient rather than a single fill.
        assertNotEquals(interactive.getPixel(160, 5), interactive.getPixel(160, 315));
        host.setMode("lowbit");
        assertEquals(Color.BLACK, host.frame().getPixel(160, 5));
        host.setMode("ambient");
        // Ambient draws the top in a fixed grey, rgb(78, 78, 78), not black as low-bit does.
        assertEquals(Color.rgb(78, 78, 78), host.frame().getPixel(160, 5));
    }

    @Test
    public void withoutLocationATapAsksAgain() throws Exception {
        FaceHost host = PhoneHost.startWeatherFace(WatchFaceEpisode.class, false);
        EpisodeWatchFaceModel model = LegacyAccess.model(host.service);
        assertFalse(model.getHasPermission());
        assertNull(model.getLatestWeatherData());

        // The location is set before the tap, and settle() is given the same coordinates.
        PhoneHost.setLocation(PhoneHost.OSLO_LAT, PhoneHost.OSLO_LON);
        host.tap(160, 160);
        PhoneHost.settle(PhoneHost.OSLO_LAT, PhoneHost.OSLO_LON);
        assertTrue(model.getHasPermission());
        assertEquals(WeatherConditionCode.CLOUDY,
                model.getLatestWeatherData().getCurrentConditions().getWeatherConditionCode());
    }

    @Test
    public void weatherOlderThanThreeHoursIsDropped() throws Exception {
        FaceHost host = PhoneHost.startWeatherFace(WatchFaceEpisode.class, true);
        EpisodeWatchFaceModel model = LegacyAccess.model(host.service);
        // Stopping the weather first means no new data can replace what the face already holds.
        PhoneHost.stopWeather();
        // The two passes bracket the limit: at 2 h 59 min the data stays, and one minute later it
        // is gone.
        host.pass(2 * 3600_000L + 59 * 60_000L);
        assertTrue(model.getLatestWeatherData() != null);
        host.pass(60_000L);
        assertNull(model.getLatestWeatherData());
    }

    @Test
    public void nextWordIsAnotherWordWithinSixHours() {
        // This host gets no PhoneHost weather; the model is used only through
        // getFirstDifferentWeatherEvent.
        EpisodeWatchFaceModel model = LegacyAccess.model(new FaceHost(WatchFaceEpisode.class, 320, 320, true).service);
        long now = PhoneHost.WEATHER_TIME;
        WeatherDataPoint current = new WeatherDataPoint(now, 50, WeatherConditionCode.CLEAR_DAY);
        // Fog 5 hours out is inside the window and is returned, while fog at 7 hours is outside
        // and gives null.
        assertEquals(WeatherConditionCode.FOG, model.getFirstDifferentWeatherEvent(weather(current,
                new WeatherDataPoint(now + 5 * 3600_000L, 50, WeatherConditionCode.FOG))).getWeatherConditionCode());
        assertNull(model.getFirstDifferentWeatherEvent(weather(current,
                new WeatherDataPoint(now + 7 * 3600_000L, 50, WeatherConditionCode.FOG))));
        // Partly cloudy by day reads "sun", as clear does.
        assertNull(model.getFirstDifferentWeatherEvent(weather(current,
                new WeatherDataPoint(now + 3 * 3600_000L, 50, WeatherConditionCode.PARTLY_CLOUDY_DAY),
                new WeatherDataPoint(now + 4 * 3600_000L, 50, WeatherConditionCode.FOG))));
    }

    private static WeatherData weather(WeatherDataPoint current, WeatherDataPoint... forecast) {
        return new WeatherData(current, Arrays.asList(forecast), 0, 0);
    }
}
