/*
 * Acts as Wear OS for one watch face under Robolectric. The constructor creates the service and
 * its engine, hands it this object as its surface holder, and applies the screen's shape and size
 * before making it visible. Drawing lands in a bitmap, either through lockCanvas or through frame.
 * Mode, tap and card calls feed the engine and then drain the main looper, so work the engine
 * posted runs before the next step. Static helpers fill the watch's calendar and parse event
 * times, and PhoneHost shares the time parsing.
 */
package com.lanvavik.watchfaces.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Bundle;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.support.wearable.provider.WearableCalendarContract;
import android.support.wearable.provider.WearableCalendarProvider;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.support.wearable.watchface.WatchFaceService;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowInsets;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Plays Wear OS for one watch face: creates the service and its engine, gives it a surface backed
 * by a bitmap, switches modes, peeks cards, taps, lets time pass and draws frames.
 */
public class FaceHost implements SurfaceHolder {
    public final WatchFaceService service;
    public final CanvasWatchFaceService.Engine engine;
    /**
     * Backs every canvas this host hands out; each frame overwrites it.
     */
    private final Bitmap mBitmap;
    /**
     * Full-screen bounds, used both as the surface frame and as the draw bounds in frame.
     */
    private final Rect mFrame;

    public FaceHost(Class<? extends WatchFaceService> faceClass, int width, int height, boolean round) {
        service = Robolectric.setupService(faceClass);
        engine = (CanvasWatchFaceService.Engine) service.onCreateEngine();
        mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mFrame = new Rect(0, 0, width, height);
        engine.onCreate(this);
        // Shape is applied before the surface size; LegacyCoreTest expects the model to be sized
        // already knowing it is round.
        engine.onApplyWindowInsets(new WindowInsets.Builder().setRound(round).build());
        engine.onSurfaceChanged(this, PixelFormat.RGBA_8888, width, height);
        engine.onVisibilityChanged(true);
        // Runs work the engine posted while starting, such as its first time updates.
        idle();
    }

    /** interactive, ambient, lowbit, burnin or lowbit_burnin */
    public void setMode(String mode) {
        Bundle properties = new Bundle();
        // A "lowbit" prefix sets low-bit ambient and a "burnin" suffix sets burn-in protection:
        // "lowbit_burnin" sets both, "ambient" sets neither.
        properties.putBoolean(WatchFaceService.PROPERTY_LOW_BIT_AMBIENT, mode.startsWith("lowbit"));
        properties.putBoolean(WatchFaceService.PROPERTY_BURN_IN_PROTECTION, mode.endsWith("burnin"));
        // Properties are sent before the ambient switch, so they are already set when the engine
        // changes mode.
        engine.onPropertiesChanged(properties);
        engine.onAmbientModeChanged(!mode.equals("interactive"));
        idle();
    }

    public void tap(int x, int y) {
        engine.onTapCommand(WatchFaceService.TAP_TYPE_TAP, x, y, SystemClock.uptimeMillis());
        idle();
    }

    public void peekCard(Rect card) {
        engine.onPeekCardPositionUpdate(card);
        idle();
    }

    public void pass(long millis) {
        // Advances Robolectric's clock by millis and runs every looper task that falls due, so a
        // 60,000 ms pass fires each per-second update in between.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Draws one frame and returns it. */
    public Bitmap frame() {
        idle();
        // Clears the previous frame so nothing of it shows where this one leaves pixels untouched.
        mBitmap.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(mBitmap);
        engine.onDraw(canvas, mFrame);
        return mBitmap;
    }

    public static void save(Bitmap bitmap, File file) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Written as PNG, a lossless format, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Gives the watch a calendar holding the events of a file (see stubs/data/events.csv), with
     * times in the JVM's time zone or in minutes from now, and the permission to read it.
     */
    public static void calendar(Path events) throws Exception {
        // The watch's calendar provider, part of Wear OS.
        Robolectric.setupContentProvider(WearableCalendarProvider.class, WearableCalendarContract.AUTHORITY);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri instances = Uri.withAppendedPath(WearableCalendarContract.CONTENT_URI, "instances");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        // Blank lines and lines starting with "#" are skipped.
        for (String line : Files.readAllLines(events)) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // The -1 limit keeps trailing empty fields. The fields are, in order: title, begin,
            // end, all-day flag, location and colour.
            String[] f = line.split(",", -1);
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Instances.TITLE, f[0]);
            values.put(CalendarContract.Instances.BEGIN, time(format, f[1]));
            values.put(CalendarContract.Instances.END, time(format, f[2]));
            values.put(CalendarContract.Instances.ALL_DAY, Integer.parseInt(f[3]));
            values.put(CalendarContract.Instances.EVENT_LOCATION, f[4]);
            values.put(CalendarContract.Instances.DISPLAY_COLOR, Color.parseColor(f[5]));
            resolver.insert(instances, values);
        }
        // Reading is granted only after the events are in place.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR);
    }

    static long time(SimpleDateFormat format, String time) throws Exception {
        // "+30" becomes now + 30 × 60,000 ms and "-15" becomes 15 minutes ago. Any other text is
        // read as yyyy-MM-dd HH:mm in the default time zone.
        return time.matches("[+-]\\d+") ? ShadowSystem.currentTimeMillis() + Long.parseLong(time.replace("+", "")) * 60_000L
                : format.parse(time).getTime();
    }

    /** Lets answers from other threads arrive. */
    public static void settle() throws InterruptedException {
        // Twenty rounds of draining the looper and 10 ms of real sleep give other threads about
        // 200 ms to post their results; the last idle delivers what arrived during the final
        // sleep.
        for (int i = 0; i < 20; i++) {
            idle();
            Thread.sleep(10);
        }
        idle();
    }

    public void destroy() {
        // The face is hidden before the engine and then the service are destroyed.
        engine.onVisibilityChanged(false);
        engine.onDestroy();
        service.onDestroy();
        idle();
    }

    // SurfaceHolder: the bitmap is the surface.

    @Override
    public Canvas lockCanvas() {
        // Each lock gets a fresh canvas over the bitmap, so posting in unlockCanvasAndPost has
        // nothing left to do.
        return new Canvas(mBitmap);
    }

    @Override
    public Canvas lockCanvas(Rect dirty) {
        return lockCanvas();
    }

    @Override
    public void unlockCanvasAndPost(Canvas canvas) {
    }

    @Override
    public Rect getSurfaceFrame() {
        return mFrame;
    }

    @Override
    public Surface getSurface() {
        return null;
    }

    @Override
    public boolean isCreating() {
        return false;
    }

    @Override
    public void addCallback(Callback callback) {
    }

    @Override
    public void removeCallback(Callback callback) {
    }

    @Override
    public void setFixedSize(int width, int height) {
    }

    @Override
    public void setSizeFromLayout() {
    }

    @Override
    public void setFormat(int format) {
    }

    @Override
    public void setType(int type) {
    }

    @Override
    public void setKeepScreenOn(boolean screenOn) {
    }
}
