/*
 * Robolectric tests that run the Albumen face in FaceHost on a calendar read from a CSV file, then
 * check the model from LegacyAccess.model and the pixels from host.frame(): overlapping events
 * merge and are drawn, a tap toggles the theme, a tap on the icon asks again for calendar access,
 * and old events expire on the hour. now() runs before every test. It pins the default zone to UTC
 * and sets SystemClock to the real time cut to the minute, and that instant, sNow, is the base of
 * every expected time.
 */
package com.lanvavik.watchfaces.smart.watchfacealbumen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.lanvavik.clockwise.wearable.data.calendar.CalendarEvent;
import com.lanvavik.watchfaces.common.wearable.legacy.LegacyAccess;
import com.lanvavik.watchfaces.host.FaceHost;
import com.lanvavik.watchfaces.smart.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class AlbumenTest {
    static final long MINUTE = 60_000L;
    static final long HOUR = 60 * MINUTE;
    /** The petals follow Java's own clock, which the host can't move: the test runs at the real time. */
    static long sNow;

    @Before
    public void now() {
        // dial() reads hours through Calendar in the default zone, and UTC makes them agree with
        // the whole hours the expiry test gets from epoch milliseconds.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // Cutting to the minute (10:17:42.5 becomes 10:17:00.000) keeps expected times such as
        // sNow + 45 * MINUTE exact.
        sNow = System.currentTimeMillis() / MINUTE * MINUTE;
        SystemClock.setCurrentTimeMillis(sNow);
    }

    /** The point at a time on the 12-hour dial, r px from the centre of a 320 px face. */
    static int[] dial(long time, float r) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // Calendar.HOUR runs 0 to 11, and each hour turns 30 degrees and each minute half a
        // degree, so 3:30 gives 90 + 15 = 105.
        double degrees = Math.toRadians(calendar.get(Calendar.HOUR) * 30 + calendar.get(Calendar.MINUTE) * 0.5);
        // Screen y grows downward, hence the minus: at r = 25, 12 o'clock is (160, 135) and 3
        // o'clock is (185, 160).
        return new int[]{(int) (160 + r * Math.sin(degrees)), (int) (160 - r * Math.cos(degrees))};
    }

    static FaceHost start(Path events) throws Exception {
        FaceHost.calendar(events);
        FaceHost host = new FaceHost(WatchFaceAlbumen.class, 320, 320, true);
        FaceHost.settle();
        return host;
    }

    @Test
    public void drawsTheComingEventsMergingThoseThatOverlap() throws Exception {
        FaceHost host = start(Paths.get("stubs/data/events.csv"));
        AlbumenWatchFaceModel model = LegacyAccess.model(host.service);
        // Team meeting and design review overlap; the all-day holiday is left out.
        assertEquals(3, model.getCalendarEvents().size());
        CalendarEvent merged = model.getCalendarEvents().get(0);
        // The overlapping pair becomes one event running from 45 to 90 minutes after sNow.
        assertEquals(sNow + 45 * MINUTE, merged.getStart().getTime());
        assertEquals(sNow + 90 * MINUTE, merged.getEnd().getTime());

        Bitmap dark = host.frame().copy(Bitmap.Config.ARGB_8888, false);
        // The merged petal covers its span of the dial, 25 px out (a hand may cross one point).
        int covered = 0;
        // Both sample times, 55 and 80 minutes out, lie inside that merged span.
        for (long time : new long[]{sNow + 55 * MINUTE, sNow + 80 * MINUTE}) {
            int[] p = dial(time, 25);
            int pixel = dark.getPixel(p[0], p[1]);
            // The corner pixel (5, 5) stands for the background, and a point counts only if it
            // differs both from that pixel and from white.
            if (pixel != dark.getPixel(5, 5) && pixel != Color.WHITE) {
                covered++;
            }
        }
        assertTrue(covered > 0);
        // These frames have no assertions and only show that the ambient and burn-in modes draw
        // without throwing.
        host.setMode("ambient");
        host.frame();
        host.setMode("burnin");
        host.frame();
    }

    @Test
    public void aTapTogglesTheThemeWithARipple() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        String key = app.getString(R.string.albumen_pref_key_light_theme);
        FaceHost host = start(Paths.get("stubs/data/events.csv"));
        AlbumenWatchFaceModel model = LegacyAccess.model(host.service);
        assertTrue(model.getDarkTheme());
        int darkBackground = host.frame().getPixel(5, 5);

        host.tap(40, 160);
        assertTrue(prefs.getBoolean(key, false));
        assertFalse(model.getDarkTheme());
        // Right after the tap updateAnimation() answers true, and 1000 ms later the corner no
        // longer has the dark background.
        assertTrue(model.getWatchFaceAnimation().updateAnimation());
        host.pass(1000);
        assertNotEquals(darkBackground, host.frame().getPixel(5, 5));

        // commit() writes at once and idle() runs the main looper, so the model has taken up the
        // stored value before the check.
        prefs.edit().putBoolean(key, false).commit();
        FaceHost.idle();
        assertTrue(model.getDarkTheme());
    }

    @Test
    public void withoutCalendarAccessATapOnTheIconAsksAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // These are start()'s steps done by hand, so that READ_CALENDAR can be denied before the
        // face is constructed.
        FaceHost.calendar(Paths.get("stubs/data/events.csv"));
        shadowOf(app).denyPermissions(Manifest.permission.READ_CALENDAR);
        FaceHost host = new FaceHost(WatchFaceAlbumen.class, 320, 320, true);
        FaceHost.settle();
        AlbumenWatchFaceModel model = LegacyAccess.model(host.service);
        assertFalse(model.hasPermission());
        host.frame();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR);
        // The icon sits above the bottom centre.
        host.tap(160, 320 - 60);
        FaceHost.settle();
        assertTrue(model.hasPermission());
        assertEquals(3, model.getCalendarEvents().size());
        // The icon tap leaves the theme dark, unlike the tap at (40, 160) in the theme test.
        assertTrue(model.getDarkTheme());
    }

    @Test
    public void eventsThatEndedTwelveHoursAgoAreDroppedHourly() throws Exception {
        Path events = Files.createTempFile("events", ".csv");
        // Early ends 30 minutes after sNow, which is the end the expiry below is computed from;
        // Later ends 450 minutes out.
        Files.write(events, "Early,-30,+30,0,,#33B679\nLater,+390,+450,0,,#33B679\n".getBytes());
        FaceHost host = start(events);
        AlbumenWatchFaceModel model = LegacyAccess.model(host.service);
        assertEquals(2, model.getCalendarEvents().size());
        // The calendar can't be read again, so only the face's own rule drops events.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CALENDAR);
        host.setMode("ambient");
        // It goes on the first hourly update at least 12 hours after its end.
        long expiry = (sNow + 12 * HOUR + 30 * MINUTE + HOUR - 1) / HOUR * HOUR;
        // One minute short of that hour both events remain, and one more hour crosses it.
        host.pass(expiry - MINUTE - sNow);
        assertEquals(2, model.getCalendarEvents().size());
        host.pass(HOUR);
        assertEquals(1, model.getCalendarEvents().size());
        assertEquals("Later", model.getCalendarEvents().get(0).getTitle());
    }
}
