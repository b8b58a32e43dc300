/*
 * Robolectric tests for the Runway face. They cover weather icons for the current and next time
 * sections, temperatures shown for about three seconds after a tap, Fahrenheit or Celsius chosen
 * by pushed config and the rounding of that conversion, and which forecast a section takes.
 * Private renderer methods are reached through call(), and iconColor() samples icon colours at a
 * bitmap's centre.
 */
package com.lanvavik.watchfaces.smart.watchfacerunway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.android.gms.wearable.DataMap;
import com.lanvavik.watchfaces.common.WearableAPIHelper;
import com.lanvavik.watchfaces.common.wearable.config.ConfigWriteHelper;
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
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RunwayTest {

    @After
    public void stopWeather() {
        PhoneHost.stopWeather();
    }

    private static int iconColor(RunwayWatchFaceModel model, RunwayTimeSection section) {
        Bitmap icon = model.getWeatherSectionBitmap(section).getPrimaryBitmap();
        // The centre pixel stands for the icon's colour, for example (50, 50) in a 100 by 100
        // bitmap.
        return icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
    }

    private static Object call(Object renderer, String name, Object... args) throws Exception {
        // Matching is by name and argument count only, over RunwayBaseRenderer's declared methods.
        // The first overload with that count wins, and the renderer must be a RunwayBaseRenderer.
        // A method that throws arrives wrapped in InvocationTargetException.
        for (Method method : RunwayBaseRenderer.class.getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                return method.invoke(renderer, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    @Test
    public void showsIconsForTheCurrentAndComingSections() throws Exception {
        FaceHost host = PhoneHost.startWeatherFace(WatchFaceRunway.class, true);
        RunwayWatchFaceModel model = LegacyAccess.model(host.service);
        RunwayTimeSection current = model.getCurrentTimeSection();
        // 08-12: broken clouds now; 12-16: the forecast at 12:00, light rain.
        assertEquals(Color.rgb(200, 200, 215), iconColor(model, current));
        assertEquals(Color.rgb(40, 130, 240), iconColor(model, model.getNextTimeSection(current)));
        host.frame();
        host.setMode("ambient");
        host.frame();
        host.setMode("lowbit");
        // Low-bit mode draws the corner black.
        assertEquals(Color.BLACK, host.frame().getPixel(2, 2));
    }

    @Test
    public void aTapShowsTemperaturesForThreeSeconds() throws Exception {
        FaceHost host = PhoneHost.startWeatherFace(WatchFaceRunway.class, true);
        RunwayWatchFaceModel model = LegacyAccess.model(host.service);
        Bitmap icon = model.getWeatherSectionBitmap(model.getCurrentTimeSection()).getIconBitmap();
        host.tap(160, 160);
        assertTrue(model.getShowTemp());
        // The same object as the icon bitmap is now the one animating out.
        assertSame(model.getWeatherSectionBitmap(model.getCurrentTimeSection()).getAnimatingOutBitmap(),
                model.getWeatherSectionBitmap(model.getCurrentTimeSection()).getIconBitmap());
        // Sleeping 3300 ms lets real time pass beyond three seconds; host.pass is not used here.
        Thread.sleep(3300);
        // The revert waits for the main thread, where the face draws and takes taps.
        assertTrue(model.getShowTemp());
        FaceHost.idle();
        assertFalse(model.getShowTemp());
        // Once reverted, the icon bitmap matches the pre-tap icon at (20, 20).
        assertEquals(icon.getPixel(20, 20),
                model.getWeatherSectionBitmap(model.getCurrentTimeSection()).getIconBitmap().getPixel(20, 20));
    }

    @Test
    public void showsCelsiusWhenItsConfigSaysSo() throws Exception {
        FaceHost host = PhoneHost.startWeatherFace(WatchFaceRunway.class, true);
        RunwayWatchFaceModel model = LegacyAccess.model(host.service);
        Object renderer = LegacyAccess.activeRenderer(host.service);
        RunwayTimeSection current = model.getCurrentTimeSection();
        // Before any config the temperature reads 32 degrees; after switching to unit 1 the same
        // reading is 0, so 32 F shows as 0 C.
        assertEquals("32\u00b0", call(renderer, "getTempForWeatherSection", current, model));

        DataMap config = new DataMap();
        config.putInt("runway_pref_measurement", 1);
        ConfigWriteHelper.pushConfig(RuntimeEnvironment.getApplication(), config,
                new WearableAPIHelper(RuntimeEnvironment.getApplication(), null));
        // idle() runs the main looper so the pushed config reaches the model before the check.
        FaceHost.idle();
        assertEquals(1, model.getMeasurementUnits());
        assertEquals("0\u00b0", call(renderer, "getTempForWeatherSection", current, model));
    }

    @Test
    public void convertsRoundedFahrenheitToRoundedCelsius() throws Exception {
        FaceHost host = new FaceHost(WatchFaceRunway.class, 320, 320, true);
        RunwayWatchFaceModel model = LegacyAccess.model(host.service);
        Object renderer = LegacyAccess.activeRenderer(host.service);
        model.setMeasurementUnits(1);
        long now = System.currentTimeMillis();
        // Each pair is Fahrenheit, then the expected Celsius. 51 gives 10.56 and 20 gives -6.67,
        // so the expected 11 and -7 show rounding to nearest, where truncation would give 10 and
        // -6.
        for (double[] fc : new double[][]{{51, 11}, {20, -7}, {32, 0}, {98.6, 37}}) {
            model.setLatestWeather(new WeatherData(new WeatherDataPoint(now, fc[0], WeatherConditionCode.CLEAR_DAY),
                    Arrays.asList(), 0, 0));
            // The (int) cast drops the .0 from the expected value, so 11.0 is compared as "11°".
            assertEquals((int) fc[1] + "\u00b0", call(renderer, "getTempForWeatherSection", model.getCurrentTimeSection(), model));
        }
    }

    @Test
    public void aSectionTakesTheNearestForecast() throws Exception {
        FaceHost host = new FaceHost(WatchFaceRunway.class, 320, 320, true);
        RunwayWatchFaceModel model = LegacyAccess.model(host.service);
        RunwayTimeSection next = model.getNextTimeSection(model.getCurrentTimeSection());
        long iconTime = next.getWeatherIconTime().toMillis(false);
        WeatherDataPoint before = new WeatherDataPoint(iconTime - 100 * 60_000L, 40, WeatherConditionCode.FOG);
        WeatherDataPoint nearest = new WeatherDataPoint(iconTime + 80 * 60_000L, 40, WeatherConditionCode.RAIN);
        WeatherDataPoint after = new WeatherDataPoint(iconTime + 260 * 60_000L, 40, WeatherConditionCode.SNOW);
        // The distances from the icon time are 100, 80 and 260 minutes, so the point 80 minutes
        // after wins over the one 100 minutes before.
        model.setLatestWeather(new WeatherData(null, Arrays.asList(before, nearest, after), 0, 0));
        // assertSame checks that the very object from the list is returned, not an equal copy.
        assertSame(nearest, call(LegacyAccess.activeRenderer(host.service), "getClosestForecastItemForSection", next, model));
    }
}
