package com.lanvavik.watchfaces.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.lanvavik.watchfaces.smart.SmartCompanionService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystem;

import java.nio.file.Path;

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

    /**
     * Lets the location reach listeners that asked since, and answers from other threads arrive.
     */
    public static void settle(double latitude, double longitude) throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            FaceHost.idle();
            setLocation(latitude, longitude);
            Thread.sleep(25);
        }
        FaceHost.idle();
    }
}
