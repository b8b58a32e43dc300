/*
 * Runs the Saturn and Versus faces on step records served by a phone host, and checks their
 * private fields and drawn frames as well as the Fit connection handshake between watch and phone.
 * Before each test, the default zone is chosen so that the real current time is 14:00 local.
 * Reflection helpers read and write private fields and call private methods that the faces
 * declare. start() loads the steps into the phone, builds the face, and then twice settles,
 * launches whatever the phone started, and advances the face by a minute. Settings go in and out
 * through ConfigScreensTest's config and push.
 */
package com.lanvavik.watchfaces.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.wearable.watchface.WatchFaceService;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.wearable.DataMap;
import com.lanvavik.watchfaces.common.WearableAPIHelper;
import com.lanvavik.watchfaces.common.wearable.data.fit.FitModel;
import com.lanvavik.watchfaces.host.FaceHost;
import com.lanvavik.watchfaces.host.PhoneHost;
import com.lanvavik.watchfaces.smart.data.fit.FitConnectionActivity;
import com.lanvavik.watchfaces.smart.watchfacesaturn.WatchFaceSaturn;
import com.lanvavik.watchfaces.smart.watchfaceversus.VersusTheme;
import com.lanvavik.watchfaces.smart.watchfaceversus.WatchFaceVersus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Paths;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Saturn and Versus on the step records of stubs/data/steps.csv: 3500 steps today, 5400 by the
 * same time yesterday, 2500 the day before.
 */
@RunWith(RobolectricTestRunner.class)
public class StepFacesTest {

    @Before
    public void now() {
        // Versus' compare window follows Java's own clock, which the host can't move: the test runs
        // at the real time, in a zone where it is 14:00, so that the records' days are as written.
        long now = System.currentTimeMillis();
        // The offset turns the real minute of the day into 14:00. At 09:30 UTC the minute is 570,
        // so the offset is 840 - 570 = 270 minutes, or +4:30; at 20:00 UTC it is 840 - 1200 =
        // -360, or -6:00. Offsets always lie between about -10 and +14 hours.
        int offsetMinutes = 14 * 60 - (int) (now / 60_000 % 1440);
        TimeZone.setDefault(new SimpleTimeZone(offsetMinutes * 60_000, "Afternoon"));
        // Robolectric's SystemClock is set to the same instant, so the Android clock and Java's
        // clock agree.
        SystemClock.setCurrentTimeMillis(now);
    }

    static Object get(Object face, String name) throws Exception {
        // getDeclaredField looks only at the face's own class, so inherited fields cannot be
        // reached by these helpers.
        Field field = face.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(face);
    }

    static void set(Object face, String name, Object value) throws Exception {
        Field field = face.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(face, value);
    }

    static Object call(Object face, String name, Object... args) throws Exception {
        // The first declared method whose name and parameter count match is invoked, in the order
        // getDeclaredMethods gives, which Java leaves unspecified; argument types are not
        // compared.
        for (Method method : face.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                return method.invoke(face, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Starts a step face with Fit connected on the phone, and lets it read the steps. */
    static FaceHost start(Class<? extends WatchFaceService> face) throws Exception {
        PhoneHost.startCompanion();
        PhoneHost.steps(Paths.get("stubs/data/steps.csv"));
        FaceHost host = new FaceHost(face, 320, 320, true);
        // Each of the two rounds lets pending work run, launches any activity the phone companion
        // started, and moves the face on by one minute.
        for (int minute = 0; minute < 2; minute++) {
            FaceHost.settle();
            PhoneHost.launchStarted();
            host.pass(60_000);
        }
        FaceHost.settle();
        return host;
    }

    @Test
    public void saturnShowsTodaysStepsAgainstItsGoal() throws Exception {
        FaceHost host = start(WatchFaceSaturn.class);
        Object saturn = host.service;
        assertEquals(3500, ((FitModel) get(saturn, "mFitModel")).getCurrentStepCount());
        // 3500 steps at 0.7 progress corresponds to a goal of 3500 / 0.7 = 5000 steps.
        assertEquals(0.7f, (float) get(saturn, "mCurrentProgressPercent"), 0.001);
        assertEquals(Color.rgb(255, 235, 59), (int) get(saturn, "mCurrentColor"));
        // A copy is taken so that the comparison uses a snapshot rather than a bitmap that the
        // next frame might redraw.
        Bitmap frame = host.frame().copy(Bitmap.Config.ARGB_8888, false);
        // Covering the lower band with a peeking card must change the drawn frame; the empty rect
        // then removes the card before the mode changes.
        host.peekCard(new Rect(0, 200, 320, 320));
        assertFalse(frame.sameAs(host.frame()));
        host.peekCard(new Rect());
        host.setMode("ambient");
        assertEquals(Color.rgb(33, 33, 33), host.frame().getPixel(1, 1));
        host.setMode("lowbit");
        // The low-bit frame is only drawn, with no assertion about its pixels.
        host.frame();
    }

    @Test
    public void saturnProgressColourBands() throws Exception {
        Object saturn = new FaceHost(WatchFaceSaturn.class, 320, 320, true).service;
        int[][] bands = {{0, Color.rgb(229, 28, 35)}, {1000, Color.rgb(229, 28, 35)}, {3000, Color.rgb(255, 235, 59)},
                {4500, Color.rgb(172, 238, 73)}, {7000, Color.rgb(90, 241, 88)}};
        for (int[] band : bands) {
            set(saturn, "mFitModel", new FitModel(band[0]));
            call(saturn, "updateStepCount");
            assertEquals(band[0] + " steps", band[1], (int) get(saturn, "mCurrentColor"));
        }
        // The last band's 7000 steps over the 5000 goal give 1.4, so the progress radius is scaled
        // by progress and not capped at the goal circle.
        assertEquals(1.4f * (float) get(saturn, "mGoalCircleOuterRadius"), (float) get(saturn, "mCurrentProgressRadius"), 0.01);
    }

    @Test
    public void aTapOnSaturnFlipsItsThemeThroughItsSettings() throws Exception {
        FaceHost host = start(WatchFaceSaturn.class);
        int dark = host.frame().getPixel(1, 1);
        // A tap at the centre flips the face to light and also writes the flag into the shared
        // config.
        host.tap(160, 160);
        assertTrue((boolean) get(host.service, "mIsCurrentThemeLight"));
        assertTrue(ConfigScreensTest.config().getBoolean("saturn_pref_light_theme", false));
        host.pass(1000);
        assertNotEquals(dark, host.frame().getPixel(1, 1));

        ConfigScreensTest.push("saturn_pref_goal", 10000);
        // The pushed goal reaches the running face: 3500 / 10000 = 0.35.
        assertEquals(0.35f, (float) get(host.service, "mCurrentProgressPercent"), 0.001);
    }

    @Test
    public void versusComparesTodayWithTheChosenDay() throws Exception {
        FaceHost host = start(WatchFaceVersus.class);
        Object versus = host.service;
        assertEquals("3500", get(versus, "mStepCountPrimaryText"));
        assertEquals("5400", get(versus, "mStepCountSecondaryText"));
        assertEquals(0.7f * 360, (float) get(versus, "mStepCountPrimarySweepAngle"), 0.01);
        // Yesterday's 5400 over the 5000 goal is 1.08, which sweeps 388.8 degrees, past a full
        // turn.
        assertEquals(1.08f * 360, (float) get(versus, "mStepCountSecondarySweepAngle"), 0.01);
        host.frame();

        ConfigScreensTest.push("versus_pref_compare_day", 1);
        ConfigScreensTest.push("versus_pref_step_goal", 10000);
        FaceHost.settle();
        // Compare day 1 selects the records from two days back, 2500, and the new goal gives today
        // 3500 / 10000 = 0.35 of a turn.
        assertEquals("2500", get(versus, "mStepCountSecondaryText"));
        assertEquals(0.35f * 360, (float) get(versus, "mStepCountPrimarySweepAngle"), 0.01);
        host.setMode("ambient");
        host.frame();
        host.setMode("lowbit");
        assertEquals(Color.BLACK, host.frame().getPixel(2, 160));
    }

    @Test
    public void aTapOnVersusMovesToTheNextTheme() throws Exception {
        FaceHost host = start(WatchFaceVersus.class);
        ConfigScreensTest.push("versus_pref_color_theme", VersusTheme.BERRY.ordinal());
        host.tap(160, 160);
        host.pass(100);
        // Themes go round in the order of their names: Avocado, Berry, Juicy...
        assertEquals(VersusTheme.JUICY, get(host.service, "mCurrentTheme"));
        // The tap both moves the face to the next theme and stores its ordinal, so the settings
        // follow the face.
        assertEquals(VersusTheme.JUICY.ordinal(), ConfigScreensTest.config().getInt("versus_pref_color_theme", 0));
        host.frame();
        host.pass(1000);
        host.frame();
    }

    @Test
    public void theWatchAsksThePhoneToConnectFitFirst() throws Exception {
        SmartCompanionService phone = PhoneHost.startCompanion();
        PhoneHost.steps(Paths.get("stubs/data/steps.csv"));
        FaceHost host = new FaceHost(WatchFaceVersus.class, 320, 320, true);
        FaceHost.settle();
        // Until Fit is connected on the phone, the face has no FitModel.
        assertNull(get(host.service, "mFitModel"));
        // Only a connected status brings a new request.
        DataMap cancelled = new DataMap();
        cancelled.putInt("fit_connect_completion_status", 5);
        // The helper is built on the phone companion, so this message arrives from the phone's
        // side, carrying a completion status of 5.
        new WearableAPIHelper(phone, null).putMessage("/fit_connect_completed", cancelled.toByteArray(), null);
        FaceHost.settle();
        assertNull(get(host.service, "mFitModel"));
        // The phone has started its Fit connection screen; once it settles, it finishes and the
        // face shows today's 3500 steps.
        Activity connection = PhoneHost.launchStarted();
        assertTrue(connection instanceof FitConnectionActivity);
        FaceHost.settle();
        assertTrue(connection.isFinishing());
        assertEquals("3500", get(host.service, "mStepCountPrimaryText"));
        // The launch above was the only one the phone started.
        assertFalse(PhoneHost.launchStarted() != null);
    }

    @Test
    public void aFitSignInScreenOpensOnceUntilItAnswers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PendingIntent signIn = PendingIntent.getActivity(app, 0, new Intent("sign_in"), PendingIntent.FLAG_IMMUTABLE);
        Field checksField = GoogleApiClient.class.getDeclaredField("CHECKS");
        checksField.setAccessible(true);
        // The static CHECKS map holds the connection check for each API; the Fit history entry is
        // saved here so it can be put back.
        Map<Object, Object> checks = (Map<Object, Object>) checksField.get(null);
        Object fitCheck = checks.get(Fitness.HISTORY_API);
        // Every connection to the history API now reports that sign-in is needed, carrying the
        // pending intent of the sign_in action.
        GoogleApiClient.setConnectionCheck(Fitness.HISTORY_API,
                client -> new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, signIn));
        try {
            ActivityController<com.lanvavik.watchfaces.common.companion.fit.FitConnectionActivity> screen =
                    Robolectric.buildActivity(com.lanvavik.watchfaces.common.companion.fit.FitConnectionActivity.class).setup();
            FaceHost.idle();
            // getNextStartedActivity removes what it returns, so the later null means no second
            // sign-in screen was started.
            assertEquals("sign_in", shadowOf(app).getNextStartedActivity().getAction());
            // Back from the sign-in screen, onStart connects again before its result arrives.
            screen.pause().stop().restart().start().resume();
            FaceHost.idle();
            assertNull(shadowOf(app).getNextStartedActivity());
        } finally {
            // The saved check is restored even when an assertion fails, so other tests see the
            // check that was there before.
            checks.put(Fitness.HISTORY_API, fitCheck);
        }
    }
}
