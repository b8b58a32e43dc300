/*
 * Wraps an OpenWeatherMap forecast as a list of ForecastItem, one per entry and in order. The
 * getter returns the internal list itself.
 */
package com.lanvavik.watchfaces.common.companion.weather;

import com.lanvavik.watchfaces.common.companion.weather.openweathermap.data.OpenWeatherForecast;
import com.lanvavik.watchfaces.common.companion.weather.openweathermap.data.OpenWeatherForecastItem;

import java.util.ArrayList;
import java.util.List;

public class Forecast {

    private List<ForecastItem> mForecastItems = new ArrayList<ForecastItem>();

    public Forecast(){}

    public Forecast(OpenWeatherForecast weather){
        for (OpenWeatherForecastItem item : weather.list){
            mForecastItems.add(new ForecastItem(item));
        }
    }

    public List<ForecastItem> getForecastItems(){
        return mForecastItems;
    }
}
