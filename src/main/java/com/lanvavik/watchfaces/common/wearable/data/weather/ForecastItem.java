/*
 * Holds one day's forecast: weather codes with one priority code, a date, low and high
 * temperatures and cloud cover, all read through getters. The constructor zeroes the numbers and
 * leaves the date null, so callers must handle a missing date.
 */
package com.lanvavik.watchfaces.common.wearable.data.weather;

import java.util.Date;

/**
 * Contains forecast data for one day
 */

public class ForecastItem {

    private int[] mCodes; // TODO initialisation
    private int mPrioCode;  // TODO initialisation
    private Date mDate;
    private double mLowTemperatureF;
    private double mHighTemperatureF;
    private double mCloudPercentage;

    public ForecastItem() {
        mPrioCode = 0;
        mDate = null;
        mLowTemperatureF = 0.0;
        mHighTemperatureF = 0.0;
        mCloudPercentage = 0.0;
    }

    public int[] getWeatherCodes() {
        return mCodes;
    }

    public int getPrioWeatherCode() {
        return mPrioCode;
    }

    /**
     * Returns the stored Date itself, not a copy, so changing it changes this item.
     */
    public Date getDate() {
        return mDate;
    }

    public double getHighTemperatureF() { return mHighTemperatureF; }

    public double getLowTemperatureF() {
        return mLowTemperatureF;
    }

    public double getCloudPercentage() {
        return mCloudPercentage;
    }

}
