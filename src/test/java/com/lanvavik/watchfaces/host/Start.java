package com.lanvavik.watchfaces.host;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.wearable.watchface.WatchFaceService;
import android.view.PixelCopy;
import android.view.View;
import android.view.Window;

import com.google.android.gms.wearable.DataMap;
import com.lanvavik.watchfaces.common.WearableAPIHelper;
import com.lanvavik.watchfaces.common.wearable.config.ConfigWriteHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * The host example: plays Wear OS and the phone for one run, as the README's start command
 * describes. Input comes from system properties:
 * face (class name), shape (round|square), size (px), modes (interactive,ambient,lowbit,burnin,
 * lowbit_burnin), pass (ms between frames), tap (x,y), time (yyyy-MM-dd'T'HH:mm), activity (class
 * name), click (view id name), out (folder for the PNGs), weather (observations file for the
 * weather service), location (lat,lon of the phone, which also grants location), events (calendar
 * events file for the watch, which also grants reading the calendar), steps (step records for
 * Google Fit), config (settings, key=value,...), peek (height in px of a notification card peeking
 * in interactive mode). Activities that the app starts are started as the system would, and
 * written too, as are dialogs that a click opens. Screens are written as a device draws them.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private static final String APP_PACKAGE = "com.lanvavik.watchfaces.smart";

    private final File mOut = new File(System.getProperty("out", "target/start"));
    private double mLatitude = Double.NaN;
    private double mLongitude = Double.NaN;

    /**
     * Lets answers from the phone and other threads arrive, and starts what the app asked to
     * start, writing its screen.
     */
    private void settle() throws Exception {
        FaceHost.settle();
        Activity started;
        while ((started = PhoneHost.launchStarted()) != null) {
            save(screen(started.getWindow()), started.getClass().getName().substring(APP_PACKAGE.length() + 1));
            FaceHost.settle();
        }
    }

    @Test
    public void run() throws Exception {
        // Screens are captured as a device draws them.
        System.setProperty("robolectric.pixelCopyRenderMode", "hardware");
        String time = System.getProperty("time");
        SystemClock.setCurrentTimeMillis(time == null ? System.currentTimeMillis()
                : new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.US).parse(time).getTime());
        String face = System.getProperty("face");
        String activity = System.getProperty("activity");
        if (face == null && activity == null) {
            throw new IllegalArgumentException("Name a -Dface= or an -Dactivity= to start");
        }
        // The phone's side, started as Play services would, with its weather service and location.
        PhoneHost.startCompanion();
        String weather = System.getProperty("weather");
        if (weather != null) {
            PhoneHost.startWeather(Paths.get(weather));
        }
        String config = System.getProperty("config");
        if (config != null) {
            config(config);
        }
        String steps = System.getProperty("steps");
        if (steps != null) {
            PhoneHost.steps(Paths.get(steps));
        }
        String events = System.getProperty("events");
        if (events != null) {
            FaceHost.calendar(Paths.get(events));
        }
        String location = System.getProperty("location");
        if (location != null) {
            String[] latLon = location.split(",");
            mLatitude = Double.parseDouble(latLon[0].trim());
            mLongitude = Double.parseDouble(latLon[1].trim());
            PhoneHost.setLocation(mLatitude, mLongitude);
        }
        if (face != null) {
            runFace(face);
        }
        if (activity != null) {
            runActivity(activity);
        }
    }

    /**
     * Writes settings as the config screens do: key=value pairs, comma separated; true and false
     * go to the faces' settings item and to the watch's preferences, numbers to the item.
     */
    private static void config(String pairs) {
        DataMap changes = new DataMap();
        SharedPreferences.Editor preferences =
                PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        for (String pair : pairs.split(",")) {
            String[] kv = pair.split("=", 2);
            String key = kv[0].trim();
            String value = kv[1].trim();
            if (value.equals("true") || value.equals("false")) {
                changes.putBoolean(key, Boolean.parseBoolean(value));
                preferences.putBoolean(key, Boolean.parseBoolean(value));
            } else {
                changes.putInt(key, Integer.parseInt(value));
            }
        }
        preferences.commit();
        ConfigWriteHelper.pushConfig(RuntimeEnvironment.getApplication(), changes,
                new WearableAPIHelper(RuntimeEnvironment.getApplication(), null));
        FaceHost.idle();
    }

    /** Finds a class by full name, by its name in the app package, or by a face's short name. */
    static Class<?> findClass(String name) {
        String shortName = name.replaceFirst("^WatchFace", "").toLowerCase(Locale.US);
        String faceName = "WatchFace" + Character.toUpperCase(shortName.charAt(0)) + shortName.substring(1);
        for (String candidate : new String[]{name, APP_PACKAGE + "." + name,
                APP_PACKAGE + ".watchface" + shortName + "." + faceName}) {
            try {
                return Class.forName(candidate);
            } catch (ClassNotFoundException e) {
                // next candidate
            }
        }
        throw new IllegalArgumentException(name + " is not in the build");
    }

    private void runFace(String face) throws Exception {
        Class<?> faceClass = findClass(face);
        int size = Integer.parseInt(System.getProperty("size", "320"));
        boolean round = !"square".equals(System.getProperty("shape", "round"));
        long pass = Long.parseLong(System.getProperty("pass", "1000"));
        FaceHost host = new FaceHost(faceClass.asSubclass(WatchFaceService.class), size, size, round);
        // Two minutes of the face's life, for the per-minute requests and their answers.
        for (int minute = 0; minute < 2; minute++) {
            settle();
            if (minute == 0 && !Double.isNaN(mLatitude)) {
                PhoneHost.settle(mLatitude, mLongitude);
            }
            host.pass(60_000);
        }
        settle();
        String name = faceClass.getSimpleName();
        for (String mode : System.getProperty("modes", "interactive,ambient,lowbit").split(",")) {
            host.setMode(mode);
            host.pass(pass);
            save(host.frame(), name + "-" + mode);
            String tap = System.getProperty("tap");
            if (tap != null && mode.equals("interactive")) {
                String[] xy = tap.split(",");
                host.tap(Integer.parseInt(xy[0].trim()), Integer.parseInt(xy[1].trim()));
                settle();
                // The faces' own timers (java.util.Timer) count the real time.
                Thread.sleep(pass);
                settle();
                host.pass(pass);
                save(host.frame(), name + "-" + mode + "-tap");
            }
            String peek = System.getProperty("peek");
            if (peek != null && mode.equals("interactive")) {
                host.peekCard(new Rect(0, size - Integer.parseInt(peek.trim()), size, size));
                host.pass(pass);
                save(host.frame(), name + "-" + mode + "-peek");
                host.peekCard(new Rect());
            }
        }
        host.destroy();
    }

    private void runActivity(String activityName) throws Exception {
        Class<? extends Activity> activityClass = findClass(activityName).asSubclass(Activity.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), activityClass);
        Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        FaceHost.idle();
        String name = activityClass.getName().substring(APP_PACKAGE.length() + 1);
        save(screen(activity.getWindow()), name);
        String click = System.getProperty("click");
        if (click != null) {
            int id = activity.getResources().getIdentifier(click, "id", APP_PACKAGE);
            // A tap lands on the view that handles it: the view or its nearest clickable parent.
            View view = activity.findViewById(id);
            while (!view.isClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            Dialog before = ShadowDialog.getLatestDialog();
            view.performClick();
            FaceHost.idle();
            save(screen(activity.getWindow()), name + "-" + click);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog != before && dialog.isShowing()) {
                save(screen(dialog.getWindow()), name + "-" + click + "-dialog");
            }
            settle();
        }
    }

    static Bitmap screen(Window window) throws InterruptedException {
        // Lets answers arrive and state animations finish.
        FaceHost.settle();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View root = window.getDecorView();
        root.jumpDrawablesToCurrentState();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        PixelCopy.request(window, bitmap, result -> { }, new Handler(Looper.getMainLooper()));
        FaceHost.idle();
        return bitmap;
    }

    private void save(Bitmap bitmap, String name) throws Exception {
        File file = new File(mOut, name + ".png");
        FaceHost.save(bitmap, file);
        System.out.println("Start: wrote " + file);
    }
}
