/*
 * Holds current conditions converted from an OpenWeatherMap current-weather response. The Kelvin
 * temperature becomes Fahrenheit, Unix-second times become Dates, and the condition ids are
 * reduced to one code by WeatherHelper. The no-arg constructor leaves the numbers at zero and the
 * ids and dates null.
 */
package com.lanvavik.watchfaces.common.companion.weather;

import com.lanvavik.watchfaces.common.companion.weather.helpers.WeatherHelper;
import com.lanvavik.watchfaces.common.companion.weather.openweathermap.data.OpenWeatherCurrent;

import java.util.Date;

public class CurrentWeather {

    private int mPrioCode = 0;
    private Date mDate = null;
    private double mTemperatureF = 0.0;
    private double mCloudPercentage = 0.0;
    private Date mSunrise = null;
    private Date mSunset = null;
    private int[] mCodes;

    public CurrentWeather(){}

    public CurrentWeather(OpenWeatherCurrent weather){
        // dt is in seconds. The 1000L makes the multiplication long, so large timestamps do not
        // overflow int.
        mDate = new Date(weather.dt*1000L);
        double tempK = weather.main.temp;
        double tempC = tempK - 273.15;
        // For example, 300 K gives 26.85 °C, and 1.8 × 26.85 + 32 gives 80.33 °F. The 9.0 keeps
        // the division floating so it does not truncate to 1.
        mTemperatureF = (9.0/5) * tempC + 32;
        mCloudPercentage = weather.clouds.all;

        // The array has one slot per weather entry and is empty when the list is empty.
        mCodes = new int[weather.weather.size()];
        for (int i = 0; i < weather.weather.size(); i++){
            mCodes[i] = weather.weather.get(i).id;
        }

        mPrioCode = WeatherHelper.getPrioritizedWeatherCode(mCodes);
        mSunrise = new Date();
        mSunrise.setTime(weather.sys.sunrise * 1000L);
        mSunset = new Date();
        mSunset.setTime(weather.sys.sunset * 1000L);
    }

    public int[] getWeatherCodes() {
        return mCodes;
    }

    public int getPrioWeatherCode() {
        return mPrioCode;
    }

    public double getTemperatureF() {
        return mTemperatureF;
    }

    public double getCloudPercentage() {
        return mCloudPercentage;
    }

    public Date getSunrise() {
        return mSunrise;
    }

    public Date getSunset() {
        return mSunset;
    }
}
