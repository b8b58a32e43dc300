/*
 * Converts one raw forecast entry into display values: the entry time parsed from its UTC text,
 * low and high temperatures in Fahrenheit, cloud cover, the condition codes and the one code
 * WeatherHelper ranks highest. All work is done in the constructor, and the getters return the
 * stored fields unchanged.
 */
package com.lanvavik.watchfaces.smart.dataupdaters.weather;

import android.util.Log;

import com.lanvavik.watchfaces.smart.dataupdaters.weather.helpers.WeatherHelper;
import com.lanvavik.watchfaces.smart.dataupdaters.weather.openweathermap.data.OpenWeatherForecastItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ForecastItem {
    private static final String TAG = Forecast.class.getSimpleName();

    private int mPrioCode = 0;
    private Date mDate = null;
    private double mLowTemperatureF = 0f;
    private double mHighTemperatureF = 0f;
    private double mCloudPercentage = 0f;

    private int[] mCodes;

    public ForecastItem(OpenWeatherForecastItem openWeatherForecastItem) {
        try
        {
            // dt_txt is in UTC.
            SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Without UTC the parser would read dt_txt in the device's time zone and shift the
            // parsed instant.
            utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            mDate = utcFormat.parse(openWeatherForecastItem.dt_txt);
        }
        catch (ParseException e)
        {
            // After a parse failure mDate stays null, but the temperatures, clouds and codes below
            // are still filled in.
            Log.e(TAG, "Error parsing data from OpenWeather forecast item: '" + openWeatherForecastItem.dt_txt + "'", e);
        }

        // Fahrenheit = Celsius * 1.8 + 32
        double temperatureCMin = openWeatherForecastItem.main.temp_min - 273.15; // Get from Kelvin
        // Example: a temp_min of 273.15 K is 0 °C, which gives 32 °F.
        mLowTemperatureF = (temperatureCMin * 1.8) + 32.0f;

        double temperatureCMax = openWeatherForecastItem.main.temp_max - 273.15; // Get from Kelvin
        mHighTemperatureF = (temperatureCMax * 1.8) + 32.0f;

        mCloudPercentage = openWeatherForecastItem.clouds.all;

        // Set Weather Codes
        mCodes = new int[openWeatherForecastItem.weather.size()];
        for(int index = 0; index < openWeatherForecastItem.weather.size(); ++index){
            mCodes[index] = openWeatherForecastItem.weather.get(index).id;
        }
        // Picks one condition to represent the entry; an entry with no codes gets 0.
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
