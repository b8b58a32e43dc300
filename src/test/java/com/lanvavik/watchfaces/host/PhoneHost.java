package com.lanvavik.watchfaces.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.Context;
import android.location.Location;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.support.wearable.watchface.WatchFaceService;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.lanvavik.watchfaces.smart.SmartCompanionService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystem;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.nio.file.Paths;
import java.util.TimeZone;

import openweathermap.OpenWeatherMapServer;

/**
 * Plays the phone's surroundings: Play services starting the companion service, the location it
 * finds, and the weather service it asks.
 */
public class PhoneHost {

    public static SmartCompanionService startCompanion() {
        return Robolectric.setupService(SmartCompanionService.class);
    }

    /** Starts the weather service on this machine and points the app at it. */
    public static OpenWeatherMapServer startWeather(Path observations) throws Exception {
        OpenWeatherMapServer server = new OpenWeatherMapServer(observations, ShadowSystem::currentTimeMillis);
        System.setProperty("openweathermap.url", server.getUrl());
        return server;
    }

    /**
     * Puts the step records of a file (see stubs/data/steps.csv) into the Google Fit history.
     */
    public static void steps(Path records) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        DataSet dataSet = DataSet.create(DataType.TYPE_STEP_COUNT_DELTA);
        for (String line : Files.readAllLines(records)) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split(",");
            dataSet.add(dataSet.createDataPoint()
                    .setTimeInterval(FaceHost.time(format, f[0]), FaceHost.time(format, f[1]), TimeUnit.MILLISECONDS)
                    .setIntValues(Integer.parseInt(f[2].trim())));
        }
        Fitness.HistoryApi.insertData(new GoogleApiClient.Builder(RuntimeEnvironment.getApplication()).build(), dataSet);
    }

    /**
     * Starts the activities the app asked to start, as the system would, and returns the last.
     */
    public static Activity launchStarted() {
        Activity last = null;
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            System.out.println("Start: launched " + intent);
            ComponentName component = intent.getComponent() != null ? intent.getComponent()
                    : intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
            try {
                last = Robolectric.buildActivity(Class.forName(component.getClassName()).asSubclass(Activity.class), intent)
                        .setup().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return last;
    }

    /** Grants location and places the device at the point. */
    public static void setLocation(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(ShadowSystem.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(location);
    }

    /** 2027-01-15 09:30 UTC, inside the example observations. */
    public static final long WEATHER_TIME = 1_800_005_400_000L;
    public static final double OSLO_LAT = 59.91;
    public static final double OSLO_LON = 10.75;

    /**
     * Starts a face on a 320 px round screen at WEATHER_TIME in UTC, with the phone in Oslo
     * answering from the example observations, and lets the weather arrive.
     */
    public static FaceHost startWeatherFace(Class<? extends WatchFaceService> face, boolean grantLocation)
            throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        SystemClock.setCurrentTimeMillis(WEATHER_TIME);
        startCompanion();
        sWeather = startWeather(Paths.get("stubs/data/weather.csv"));
        if (grantLocation) {
            setLocation(OSLO_LAT, OSLO_LON);
        }
        FaceHost host = new FaceHost(face, 320, 320, true);
        settle(OSLO_LAT, OSLO_LON);
        return host;
    }

    public static OpenWeatherMapServer sWeather;

    public static void stopWeather() {
        if (sWeather != null) {
            sWeather.stop();
            sWeather = null;
        }
    }

    /**
     * Lets the location reach listeners that asked since, and answers from other threads arrive.
     */
    public static void settle(double latitude, double longitude) throws InterruptedException {
        boolean granted = RuntimeEnvironment.getApplication().checkSelfPermission(
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        // Up to 5 s, or 0.5 s after a new weather answer.
        long answered = weatherTimestamp();
        int quiet = 200;
        for (int i = 0; i < quiet; i++) {
            FaceHost.idle();
            if (granted) {
                setLocation(latitude, longitude);
            }
            if (quiet == 200 && weatherTimestamp() != answered) {
                quiet = i + 20;
            }
            Thread.sleep(25);
        }
        FaceHost.idle();
    }

    /** The time stamp of the phone's last weather answer, or 0. */
    private static long weatherTimestamp() {
        Uri uri = new Uri.Builder().scheme("wear").path("/watchfaces_response/weather").build();
        for (DataItem item : Wearable.DataApi.getDataItems(
                new GoogleApiClient.Builder(RuntimeEnvironment.getApplication()).build(), uri).await()) {
            return DataMap.fromByteArray(item.getData()).getLong("weather_timestamp");
        }
        return 0;
    }
}
