/*
 * Tests the legacy watch-face engine by running a face under FaceHost whose five renderers append
 * to the static lists LOG and DRAWN. LOG collects each renderer call tagged with the renderer's
 * name: init, mode activation, update rates and card visibility. DRAWN collects the name of each
 * renderer that drew. Each test clears LOG just before the step it checks, because the lists
 * outlive tests and host calls. Other tests check the angle helpers, text fitting and the tap
 * ripple animation directly.
 */
package com.lanvavik.watchfaces.common.wearable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.wearable.watchface.WatchFaceStyle;

import com.lanvavik.clockwise.common.WatchFaceTime;
import com.lanvavik.clockwise.common.util.GeometryUtil;
import com.lanvavik.clockwise.common.util.TimeUtil;
import com.lanvavik.clockwise.wearable.WatchFace;
import com.lanvavik.watchfaces.common.wearable.animation.WatchFaceTapAnimation;
import com.lanvavik.watchfaces.common.wearable.animation.WatchFaceTapAnimationListener;
import com.lanvavik.watchfaces.common.wearable.animation.WatchFaceTapRippleAnimation;
import com.lanvavik.watchfaces.common.wearable.legacy.LegacyWatchFace;
import com.lanvavik.watchfaces.common.wearable.legacy.UpdateRate;
import com.lanvavik.watchfaces.common.wearable.legacy.WatchFaceModel;
import com.lanvavik.watchfaces.common.wearable.legacy.WatchFaceRenderer;
import com.lanvavik.watchfaces.common.wearable.legacy.WatchTime;
import com.lanvavik.watchfaces.common.wearable.util.TextUtil;
import com.lanvavik.watchfaces.host.FaceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * The legacy engine's rules, through a face whose renderers record what the engine asks of them.
 */
@RunWith(RobolectricTestRunner.class)
public class LegacyCoreTest {
    /**
     * Shared by every renderer and test, in call order; assertions compare exact sequences, so a
     * stray entry from an earlier step breaks them unless cleared first.
     */
    static final List<String> LOG = new ArrayList<>();
    /**
     * Names of renderers whose drawWatchFace ran; a frame in one mode should add exactly one name.
     */
    static final List<String> DRAWN = new ArrayList<>();

    /**
     * Each override logs the renderer's name with the event, so a test can tell which of the five
     * renderers the engine chose.
     */
    static class RecordingRenderer extends WatchFaceRenderer {
        final String mName;

        RecordingRenderer(String name) {
            mName = name;
        }

        @Override
        public void init(WatchFaceModel model) {
            // The width is cast to int so 320f logs as "320", as the assertions expect.
            LOG.add(mName + " init " + (int) model.getFaceWidth());
        }

        @Override
        public void ambientModeChanged(WatchFaceModel model) {
            LOG.add(mName + " active");
        }

        @Override
        public void beginUpdate(UpdateRate rate, WatchFaceModel model) {
            // The rate's string form gives entries such as "interactive SECOND", matched against
            // SECOND, MINUTE and HOUR in the assertions.
            LOG.add(mName + " " + rate);
        }

        @Override
        protected void cardVisibilityChanged(WatchFaceModel model) {
            LOG.add(mName + " card " + model.isCardVisible());
        }

        @Override
        public void drawWatchFace(Canvas canvas, WatchFaceModel model) {
            DRAWN.add(mName);
        }
    }

    /**
     * Public with a no-argument constructor so FaceHost can create it from its class through
     * Robolectric.
     */
    public static class RecordingFace extends LegacyWatchFace {
        public RecordingFace() {
            // Logs sizing so a test can check that the model learns width and shape before any
            // renderer is initialised.
            setWatchFaceModel(new WatchFaceModel() {
                @Override
                public void sizeChanged(WatchFace watchFace) {
                    LOG.add("model sized " + (int) getFaceWidth() + " round " + isRound());
                }
            });
            // Renderer names match FaceHost.setMode's mode strings, so a test can compare a mode
            // with the renderer that handled it.
            setInteractiveRenderer(new RecordingRenderer("interactive"));
            setAmbientRenderer(new RecordingRenderer("ambient"));
            setLowBitRenderer(new RecordingRenderer("lowbit"));
            setScreenBurnRenderer(new RecordingRenderer("burnin"));
            setLowBitAndScreenBurnRenderer(new RecordingRenderer("lowbit_burnin"));
        }

        @Override
        protected WatchFaceStyle getWatchFaceStyle() {
            return new WatchFaceStyle.Builder(this).build();
        }
    }

    /**
     * Floors 1,800,000,000,000 ms to the start of its UTC day by subtracting the remainder of
     * 86,400,000 ms per day, then adds the given time; "10:59:58" adds (659 × 60 + 58) × 1000 =
     * 39,598,000 ms.
     */
    private static long at(String hhmmss) {
        String[] p = hhmmss.split(":");
        return 1_800_000_000_000L - 1_800_000_000_000L % 86_400_000L
                + ((Integer.parseInt(p[0]) * 60L + Integer.parseInt(p[1])) * 60 + Integer.parseInt(p[2])) * 1000;
    }

    @Test
    public void modelIsSizedBeforeRenderersAndEachModeHasItsRenderer() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        LOG.clear();
        // The constructor already creates, sizes and shows the engine, so LOG holds the sizing and
        // init entries before any mode change.
        FaceHost host = new FaceHost(RecordingFace.class, 320, 320, true);
        assertEquals("model sized 320 round true", LOG.get(0));
        assertEquals("interactive init 320", LOG.get(1));
        assertTrue(LOG.contains("interactive active"));
        for (String mode : new String[]{"ambient", "lowbit", "burnin", "lowbit_burnin", "interactive"}) {
            LOG.clear();
            host.setMode(mode);
            // DRAWN is cleared after the mode switch, so only the renderer drawing this frame is
            // counted.
            DRAWN.clear();
            host.frame();
            assertTrue(mode + ": " + LOG, LOG.contains(mode + " active"));
            assertEquals(List.of(mode), DRAWN);
        }
        LOG.clear();
        // A non-empty card rectangle reports the card as visible and an empty one as hidden; the
        // loop ended in interactive mode, so only that renderer hears it.
        host.peekCard(new Rect(0, 200, 320, 320));
        host.peekCard(new Rect());
        assertEquals(List.of("interactive card true", "interactive card false"), LOG);
    }

    @Test
    public void eachChangedUnitOfTimeIsUpdated() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // Two seconds before 11:00:00, so the second pass crosses a minute and an hour boundary at
        // once.
        SystemClock.setCurrentTimeMillis(at("10:59:58"));
        FaceHost host = new FaceHost(RecordingFace.class, 320, 320, false);
        LOG.clear();
        // 10:59:59: only the second has changed.
        host.pass(1000);
        assertEquals(List.of("interactive SECOND"), LOG);
        LOG.clear();
        host.pass(1000);
        // At 11:00:00 the second, minute and hour all change, reported from finest to coarsest.
        assertEquals(List.of("interactive SECOND", "interactive MINUTE", "interactive HOUR"), LOG);
        host.setMode("ambient");
        LOG.clear();
        // From 11:00:00 to 11:01:00 the minute changes but the hour does not.
        host.pass(60_000);
        assertEquals(List.of("ambient SECOND", "ambient MINUTE"), LOG);
        LOG.clear();
        ((LegacyWatchFace) host.service).forceUpdate(WatchTime.getCurrentTime());
        // forceUpdate reports all three units even though no time passed.
        assertEquals(List.of("ambient SECOND", "ambient MINUTE", "ambient HOUR"), LOG);
    }

    @Test
    public void anglesStartAtTwelveAndRunClockwise() {
        PointF center = new PointF(100, 100);
        // 90° from twelve is three o'clock: x = 100 + 50, y unchanged.
        PointF three = GeometryUtil.getPointOnCircle(50, 90, center);
        assertEquals(150, three.x, 0.001);
        assertEquals(100, three.y, 0.001);
        PointF six = new PointF();
        // 180° lands below the center, since screen y grows downward: y = 100 + 50.
        GeometryUtil.updatePointOnCircle(six, 50, 180, center);
        assertEquals(100, six.x, 0.001);
        assertEquals(150, six.y, 0.001);

        WatchFaceTime time = new WatchFaceTime();
        time.set(0, 15, 15, 1, 0, 2027);
        // 15:15 on a 12-hour dial: 3 × 30° + 15 × 0.5° = 97.5°.
        assertEquals(97.5f, TimeUtil.getHourDegrees(time), 0.001);
        assertEquals(97.5f, WatchTime.getDegreesFromHour(15, 15), 0.001);
        assertEquals(90f, TimeUtil.getMinuteDegrees(15), 0.001);

        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // Plus 500 ms so the second reads 30.5 in the continuous angles.
        SystemClock.setCurrentTimeMillis(at("15:15:30") + 500);
        WatchTime now = WatchTime.getCurrentTime();
        assertEquals(15, now.get24Hour());
        assertEquals(30.5f * 6, now.getSecondDegreesContinuous(), 0.01);
        // (15 + 30.5 / 60) × 6 ≈ 93.05°, so the minute hand moves between whole minutes.
        assertEquals((15 + 30.5f / 60) * 6, now.getMinuteDegreesContinuous(), 0.01);
        // The hour hand starts at 3 × 30° = 90° and adds 0.5° per minute, fractions included.
        assertEquals(90 + (15 + 30.5f / 60) * 0.5f, now.getHourDegreesContinuous(), 0.01);
    }

    @Test
    public void textShrinksUntilItFits() {
        Paint paint = new Paint();
        paint.setTextSize(80);
        Rect bounds = new Rect();
        TextUtil.fitPaintTextSizeToText(paint, "thunderstorm", bounds, 100);
        assertTrue(bounds.width() <= 100);
        Rect larger = new Rect();
        // One point larger must overflow, showing the fitted size is the largest that fits at this
        // step size.
        paint.setTextSize(paint.getTextSize() + 1);
        paint.getTextBounds("thunderstorm", 0, 12, larger);
        assertTrue(larger.width() > 100);
        // Single digits get a leading zero.
        assertEquals("07", TextUtil.getTwoDigitNumber(7));
    }

    @Test
    public void tapAnimationRunsOncePerTapAndEnds() {
        final List<String> events = new ArrayList<>();
        WatchFaceTapAnimation animation = new WatchFaceTapRippleAnimation(100, 100, true);
        animation.setTapAnimationListener(new WatchFaceTapAnimationListener() {
            @Override
            public void onAnimationStarted(long duration) {
                events.add("started " + duration);
            }

            @Override
            public void onAnimationNotRunning() {
                events.add("ended");
            }
        });
        // Without a tap there is nothing to animate.
        assertFalse(animation.tryAnimatingForTap());
        animation.onTap(10, 20);
        // The first try after a tap starts the animation and tells the listener its duration, 500
        // ms.
        assertTrue(animation.tryAnimatingForTap());
        assertTrue(((WatchFaceTapRippleAnimation) animation).isAnimationBitmapInvalid());
        // A second try is refused while the tap's animation runs, so each tap animates once.
        assertFalse(animation.tryAnimatingForTap());
        assertEquals(0f, animation.getAnimationProgress(), 0.001);
        SystemClock.sleep(250);
        // 250 ms of the 500 ms duration gives progress 0.5 and the animation is still running.
        assertTrue(animation.updateAnimation());
        assertEquals(0.5f, animation.getAnimationProgress(), 0.001);
        SystemClock.sleep(250);
        // At 500 ms progress is 1; updateAnimation returns false and the listener hears "ended".
        assertFalse(animation.updateAnimation());
        assertEquals(1f, animation.getAnimationProgress(), 0.001);
        assertEquals(List.of("started 500", "ended"), events);
    }
}
