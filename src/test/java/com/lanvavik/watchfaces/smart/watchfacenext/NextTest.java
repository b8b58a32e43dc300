/*
 * Robolectric tests for the Next face on a fixed clock. They cover which timed event it shows, how
 * its title splits over two lines, the grouped-events text, the countdown state and the no-data
 * clock. They also cover a permission request on tapping the icon, the show-time setting, the tap
 * that opens NextTapActivity, blank titles and the choice of gradient for a colour.
 * atHalfPastNine() pins UTC and sets SystemClock to NOW before every test, so event times can be
 * fixed in the CSV lines. start() loads an optional calendar file, builds the face, settles and
 * lets a second pass before any check.
 */
package com.lanvavik.watchfaces.smart.watchfacenext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.lanvavik.clockwise.wearable.data.calendar.CalendarEvent;
import com.lanvavik.watchfaces.common.wearable.legacy.LegacyAccess;
import com.lanvavik.watchfaces.host.FaceHost;
import com.lanvavik.watchfaces.smart.R;
import com.lanvavik.watchfaces.smart.util.CalendarEventUtil;
import com.lanvavik.watchfaces.smart.watchfacenext.tap.NextTapActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class NextTest {
    /** 2027-01-15 09:30 UTC. */
    static final long NOW = 1_800_005_400_000L;
    static final long MINUTE = 60_000L;

    @Before
    public void atHalfPastNine() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        SystemClock.setCurrentTimeMillis(NOW);
    }

    static FaceHost start(Path events) throws Exception {
        // A null path skips loading, for a test that loads the calendar itself before denying
        // access.
        if (events != null) {
            FaceHost.calendar(events);
        }
        FaceHost host = new FaceHost(WatchFaceNext.class, 320, 320, true);
        FaceHost.settle();
        host.pass(1000);
        return host;
    }

    static Path events(String... lines) throws Exception {
        Path file = Files.createTempFile("events", ".csv");
        // Lines are joined with single newlines, with none after the last.
        Files.write(file, String.join("\n", lines).getBytes());
        return file;
    }

    static int eventState(NextWatchFaceModel model) throws Exception {
        // Reflection ties these tests to the private field's name, so a rename fails with
        // NoSuchFieldException.
        Field field = NextWatchFaceModel.class.getDeclaredField("mCurrentEventState");
        field.setAccessible(true);
        return field.getInt(model);
    }

    @Test
    public void showsTheNextTimedEventItsColourAndTheOthersStartingWithIt() throws Exception {
        FaceHost host = start(Paths.get("stubs/data/events.csv"));
        NextWatchFaceModel model = LegacyAccess.model(host.service);
        assertEquals("Team meeting", model.getNextEvent().getTitle());
        // The title is split after the "until" prefix into "until Team" and then "meeting".
        assertEquals("until Team", model.getCurrentTitleLine1());
        assertEquals("meeting", model.getCurrentTitleLine2());
        assertEquals("+1 other event", model.getCurrentGroupedEventsText());
        assertEquals(NextWatchFaceModel.NEXT_EVENT_STATE_SECONDS, eventState(model));

        Bitmap frame = host.frame();
        NextGradientDefinition gradient = model.gradientForColor(0xFF5581F6);
        // Both ints widen to doubles, so 0x101010 bounds the difference of the whole packed
        // values, not each channel; ORing in 0xFF000000 first makes the sampled alpha opaque.
        assertEquals(gradient.getTop(), frame.getPixel(5, 0) | 0xFF000000, 0x101010);

        host.pass(45 * MINUTE);
        assertEquals(NextWatchFaceModel.NEXT_EVENT_STATE_NOW, eventState(model));
        assertEquals("Team meeting", model.getCurrentTitleLine1());
    }

    @Test
    public void anEventMoreThanSixHoursAwayShowsTheNoDataClock() throws Exception {
        // The only event starts more than six hours after NOW.
        FaceHost host = start(events("Late,2027-01-15 16:00,2027-01-15 17:00,0,,#33B679"));
        NextWatchFaceModel model = LegacyAccess.model(host.service);
        assertTrue(model.shouldShowNoData());
        // With the no-data clock shown, the interactive update rate is 200.
        assertEquals(200, model.getInteractiveUpdateRate());
        assertEquals("until Late", model.getCurrentTitleLine1());
        assertEquals(NextWatchFaceModel.NEXT_EVENT_STATE_HOURS_MINUTES, eventState(model));
        // The clock's hands lie centred on their axis.
        Field hourHand = NextNoDataPseudoRenderer.class.getDeclaredField("mHourHandRect");
        hourHand.setAccessible(true);
        RectF hand = (RectF) hourHand.get(model.getNoDataRenderer());
        // Equal distances above and below the axis, for example top -4 and bottom 4, centre the
        // hand.
        assertEquals(-hand.top, hand.bottom, 0.001);
        // The dial has all its ticks: the one at 55 minutes as the one at 5.
        Bitmap frame = host.frame();
        // (210, 46) gives the face's own brightness; (226, 46) and (94, 46) mirror each other
        // about x = 160 and must each be more than 40 brighter in red.
        int face = brightest(frame, 160 + 50, 46);
        assertTrue(brightest(frame, 160 + 66, 46) > face + 40);
        assertTrue(brightest(frame, 160 - 66, 46) > face + 40);
    }

    /** The brightest red of the pixels around a point. */
    static int brightest(Bitmap frame, int x, int y) {
        // Taking the maximum over a 5 by 5 square forgives thin ticks drawn a pixel or two off. x
        // and y must be at least 2 px inside the bitmap, or getPixel throws.
        int brightest = 0;
        for (int dx = -2; dx <= 2; dx++) {
            for (int dy = -2; dy <= 2; dy++) {
                brightest = Math.max(brightest, Color.red(frame.getPixel(x + dx, y + dy)));
            }
        }
        return brightest;
    }

    @Test
    public void withNoEventItSaysSo() throws Exception {
        // The only event ended before NOW, so there is no next event.
        FaceHost host = start(events("Over,2027-01-15 08:00,2027-01-15 09:00,0,,#33B679"));
        NextWatchFaceModel model = LegacyAccess.model(host.service);
        assertNull(model.getNextEvent());
        assertTrue(model.shouldShowNoData());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.next_no_events),
                model.getCurrentTitleLine1());
    }

    @Test
    public void withoutCalendarAccessATapOnTheIconAsksAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FaceHost.calendar(Paths.get("stubs/data/events.csv"));
        shadowOf(app).denyPermissions(Manifest.permission.READ_CALENDAR);
        FaceHost host = start(null);
        NextWatchFaceModel model = LegacyAccess.model(host.service);
        assertFalse(model.hasPermission());
        host.frame();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR);
        // A tap at (160, 100) does not ask again; only the tap at (160, 300), near the bottom,
        // does, after which access is found.
        host.tap(160, 100);
        FaceHost.settle();
        assertFalse(model.hasPermission());
        host.tap(160, 300);
        FaceHost.settle();
        assertTrue(model.hasPermission());
        host.pass(1000);
        assertEquals("Team meeting", model.getNextEvent().getTitle());
    }

    @Test
    public void theShowTimeSettingAddsTheTimeBox() throws Exception {
        FaceHost host = start(Paths.get("stubs/data/events.csv"));
        NextWatchFaceModel model = LegacyAccess.model(host.service);
        assertFalse(model.isDrawingCurrentTime());
        Bitmap without = host.frame().copy(Bitmap.Config.ARGB_8888, false);
        // The preference is written directly, and idle() runs the main looper so the face picks it
        // up.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(WatchFaceNext.PREF_NEXT_SHOW_TIME, true).commit();
        FaceHost.idle();
        assertTrue(model.isDrawingCurrentTime());
        // The box sits at the top centre.
        assertNotEquals(without.getPixel(160, 40), host.frame().getPixel(160, 40));
        // No assertions follow; these frames only show that the time box draws in ambient and
        // low-bit modes without throwing.
        host.setMode("ambient");
        host.frame();
        host.setMode("lowbit");
        host.frame();
    }

    @Test
    public void aTapOpensTheEventsLocationWhichFollowsTheFace() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FaceHost host = start(Paths.get("stubs/data/events.csv"));
        host.tap(160, 160);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(NextTapActivity.class.getName(), intent.getComponent().getClassName());
        // String.valueOf of an int with the top bit set gives a negative decimal string, which is
        // what the extra must hold.
        assertEquals(String.valueOf(0xFF5581F6), intent.getStringExtra(NextTapActivity.EXTRA_EVENT_DISPLAY_COLOR));

        ActivityController<NextTapActivity> controller = Robolectric.buildActivity(NextTapActivity.class, intent).setup();
        NextTapActivity activity = controller.get();
        assertEquals("Room 4 - second floor",
                ((TextView) activity.findViewById(R.id.watchfacenext_tap_location)).getText().toString());
        View timeBox = activity.findViewById(R.id.watchfacenext_tap_time_layout);
        // The activity follows the face's setting: the box is hidden while the setting is off and
        // shows once it is set with the activity open.
        assertEquals(View.INVISIBLE, timeBox.getVisibility());

        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(WatchFaceNext.PREF_NEXT_SHOW_TIME, true).commit();
        FaceHost.idle();
        assertEquals(View.VISIBLE, timeBox.getVisibility());

        host.destroy();
        // Destroying the face finishes the activity it opened.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anEventWithoutLocationSaysSo() throws Exception {
        // This event's CSV line leaves the fifth field empty, and the activity shows the
        // no-location text.
        FaceHost host = start(events("Call,2027-01-15 10:00,2027-01-15 10:30,0,,#E67C73"));
        host.tap(160, 160);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        NextTapActivity activity = Robolectric.buildActivity(NextTapActivity.class, intent).setup().get();
        assertEquals(activity.getString(R.string.next_no_location),
                ((TextView) activity.findViewById(R.id.watchfacenext_tap_location)).getText().toString());
    }

    @Test
    public void blankTitlesGetTheNoTitleText() {
        Application app = RuntimeEnvironment.getApplication();
        CalendarEvent blank = new CalendarEvent("  ", new Date(NOW), new Date(NOW + MINUTE), false, null, "0");
        // checkNoTitle changes the event in place: a whitespace-only title becomes the no-title
        // text, and a real title is left alone.
        CalendarEventUtil.checkNoTitle(app, blank);
        assertEquals(app.getString(R.string.calendar_event_no_title), blank.getTitle());
        CalendarEvent titled = new CalendarEvent("Standup", new Date(NOW), new Date(NOW + MINUTE), false, null, "0");
        CalendarEventUtil.checkNoTitle(app, titled);
        assertEquals("Standup", titled.getTitle());
    }

    @Test
    public void calendarColoursTakeTheNearestGradient() {
        NextWatchFaceModel model = LegacyAccess.model(new FaceHost(WatchFaceNext.class, 320, 320, true).service);
        NextGradientDefinition exact = model.gradientForColor(0xFF5581F6);
        assertEquals(0xFF7986CB, exact.getTop());
        assertEquals(0xFF3F51B5, exact.getBottom());
        // 0xFF5682F5 is off by one in each of red, green and blue from 0xFF5581F6, yet it gets the
        // same gradient, the nearest one.
        assertEquals(exact.getTop(), model.gradientForColor(0xFF5682F5).getTop());
    }
}
