/*
 * Turns a raw current-weather response into the values the watch face shows: Fahrenheit
 * temperature, cloud cover, sunrise and sunset, the condition codes and the single code
 * WeatherHelper ranks highest. All conversion happens in the constructor, and the getters only
 * return the stored fields.
 */
package com.lanvavik.watchfaces.smart.dataupdaters.weather;

import com.lanvavik.watchfaces.smart.dataupdaters.weather.helpers.WeatherHelper;
import com.lanvavik.watchfaces.smart.dataupdaters.weather.openweathermap.data.OpenWeatherCurrent;

import java.util.Date;

public class CurrentWeather {
    private int mPrioCode = 0;
    private Date mDate = null;
    private double mTemperatureF = 0f;
    private double mCloudPercentage = 0f;
    private Date mSunrise = null;
    private Date mSunset = null;

    private int[] mCodes;

    public CurrentWeather() {}

    public CurrentWeather(OpenWeatherCurrent openWeatherCurrent) {
        // dt is in seconds since the epoch, so it is scaled to milliseconds for Date.
        mDate = new Date(openWeatherCurrent.dt * 1000L);

        // Fahrenheit = Celsius * 1.8 + 32
        double temperatureC = openWeatherCurrent.main.temp - 273.15; // Get from Kelvin
        // Example: 293.15 K gives 20 °C, and 20 * 1.8 + 32 = 68 °F.
        mTemperatureF = (temperatureC * 1.8) + 32.0f;
        mCloudPercentage = openWeatherCurrent.clouds.all;

        // Set Weather Codes
        mCodes = new int[openWeatherCurrent.weather.size()];
        for(int index = 0; index < openWeatherCurrent.weather.size(); ++index){
            mCodes[index] = openWeatherCurrent.weather.get(index).id;
        }
        // An empty weather list gives a prioritized code of 0.
        mPrioCode = WeatherHelper.getPrioritizedWeatherCode(mCodes);

        mSunrise = new Date();
        // Sunrise and sunset are also epoch seconds, so they are scaled by 1000 like dt.
        mSunrise.setTime(openWeatherCurrent.sys.sunrise * 1000L);
        mSunset = new Date();
        mSunset.setTime(openWeatherCurrent.sys.sunset * 1000L);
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
