/*
 * Holds one snapshot of current weather for display: weather codes with one priority code, a
 * timestamp, temperature, cloud cover, sunrise and sunset, all read through getters. The
 * constructor zeroes the numbers and leaves each Date null, so callers must handle null dates.
 */
package com.lanvavik.watchfaces.smart.data.weather;

import java.util.Date;

/**
 * Contains the Current Weather data that is used by the watch face(s) to display weather
 * information.
 */

public class CurrentWeather {

    private int[] mCodes;
    private int mPrioCode;
    private Date mDate;
    private double mTemperatureF;
    private double mCloudPercentage;
    private Date mSunrise;
    private Date mSunset;

    public CurrentWeather() {
        mPrioCode = 0;
        mDate = null;
        mTemperatureF = 0.0;
        mCloudPercentage = 0.0;
        mSunrise = null;
        mSunset = null;
    }

    public int[] getWeatherCodes() {
        return mCodes;
    }

    public int getPrioWeatherCode() {
        return mPrioCode;
    }

    public Date getDate() {
        return mDate;
    }

    public double getTemperatureF() {
        return mTemperatureF;
    }

    public double getCloudPercentage() {
        return mCloudPercentage;
    }

    /**
     * Returns the stored Date itself, not a copy, so changing it changes this object.
     */
    public Date getSunrise() {
        return mSunrise;
    }

    public Date getSunset() {
        return mSunset;
    }

}
