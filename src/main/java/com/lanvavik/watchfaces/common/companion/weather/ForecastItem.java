/*
 * Converts one OpenWeatherMap forecast entry into a Date, low and high temperatures in Fahrenheit,
 * cloud cover and condition ids. WeatherHelper picks a single prioritized code from those ids.
 */
package com.lanvavik.watchfaces.common.companion.weather;

import android.util.Log;

import com.lanvavik.watchfaces.common.companion.weather.helpers.WeatherHelper;
import com.lanvavik.watchfaces.common.companion.weather.openweathermap.data.OpenWeatherForecastItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ForecastItem {

    /**
     * TAG takes Forecast's name, so log lines from this class appear under Forecast.
     */
    private static final String TAG = Forecast.class.getSimpleName();
    private int mPrioCode = 0;
    private Date mDate = null;
    private double mLowTemperatureF = 0.0;
    private double mHighTemperatureF = 0.0;
    private double mCloudPercentage = 0.0;
    private int[] mCodes;

    public ForecastItem(OpenWeatherForecastItem item){

        try {
            // dt_txt is in UTC. If parsing fails, mDate stays null and the remaining fields are
            // still filled.
            SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Without the UTC zone, the text would be read in the device's default zone and
            // shifted by its offset.
            utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            mDate = utcFormat.parse(item.dt_txt);
        } catch (ParseException e) {
            Log.e(TAG, "Error parsing data from OpenWeather forecast item: '" + item.dt_txt + "'", e);
        }

        double tempK = item.main.temp_min;
        double tempC = tempK - 273.15;
        // For example, a temp_min of 280 K gives 6.85 °C, and 1.8 × 6.85 + 32 gives 44.33 °F. The
        // high uses the same formula on temp_max.
        mLowTemperatureF = (9.0/5) * tempC + 32;

        tempK = item.main.temp_max;
        tempC = tempK - 273.15;
        mHighTemperatureF = (9.0/5) * tempC + 32;

        mCloudPercentage = item.clouds.all;
        // Holds each entry's id in list order, and is empty when the weather list is empty.
        mCodes = new int[item.weather.size()];
        for (int i = 0; i < item.weather.size(); i++){
            mCodes[i] = item.weather.get(i).id;
        }

        // The prioritized code is computed once here, after all the ids are collected.
        mPrioCode = WeatherHelper.getPrioritizedWeatherCode(mCodes);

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

    public double getHighTemperatureF() {
        return mHighTemperatureF;
    }

    public double getLowTemperatureF() {
        return mLowTemperatureF;
    }

    public double getCloudPercentage() {
        return mCloudPercentage;
    }
}
