package com.lanvavik.watchfaces.smart.dataupdaters.weather.openweathermap.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Forecast object in an OpenWeatherMap API response.
 */
public class OpenWeatherForecast {

    /**
     * Starts empty, so a response without a list key gives no items.
     */
    public List<OpenWeatherForecastItem> list = new ArrayList<>();

}
