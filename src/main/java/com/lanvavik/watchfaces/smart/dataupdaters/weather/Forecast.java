/*
 * Wraps each entry of a forecast response in a ForecastItem, keeping the response order. The
 * no-argument constructor leaves the list empty.
 */
package com.lanvavik.watchfaces.smart.dataupdaters.weather;

import com.lanvavik.watchfaces.smart.dataupdaters.weather.openweathermap.data.OpenWeatherForecast;
import com.lanvavik.watchfaces.smart.dataupdaters.weather.openweathermap.data.OpenWeatherForecastItem;

import java.util.ArrayList;
import java.util.List;

public class Forecast {
    private List<ForecastItem> mForecastItems = new ArrayList<>();

    public Forecast() {}
    public Forecast(OpenWeatherForecast openWeatherForecast) {
        for(OpenWeatherForecastItem item : openWeatherForecast.list) {
            mForecastItems.add(new ForecastItem(item));
        }
    }

    /**
     * Returns the same list the object holds, so changes made by a caller show up here.
     */
    public List<ForecastItem> getForecastItems() {
        return mForecastItems;
    }
}
