/*
 * Immutable value holding a timestamp in milliseconds, a temperature and a condition; getTime
 * truncates to whole seconds.
 */
package com.lanvavik.watchfaces.common.weather;

/**
 * The weather at one time: conditions and temperature in degrees Fahrenheit.
 */
public class WeatherDataPoint {
    private final long mTimeMillis;
    private final double mTemperature;
    private final WeatherConditionCode mWeatherConditionCode;

    public WeatherDataPoint(long timeMillis, double temperatureF, WeatherConditionCode weatherConditionCode) {
        mTimeMillis = timeMillis;
        mTemperature = temperatureF;
        mWeatherConditionCode = weatherConditionCode;
    }

    /** Seconds since the epoch. */
    public long getTime() {
        // Integer division drops the milliseconds, so 1500 gives 1; WeatherData sorts by
        // milliseconds but compares times in seconds.
        return mTimeMillis / 1000;
    }

    public long getTimeMillis() {
        return mTimeMillis;
    }

    public double getTemperature() {
        return mTemperature;
    }

    public WeatherConditionCode getWeatherConditionCode() {
        return mWeatherConditionCode;
    }
}
