/*
 * Holds one entry of a forecast list: a time stamp plus the same nested parts as the
 * current-weather object. The nested parts default to null, and the weather list defaults to
 * empty.
 */
package com.lanvavik.watchfaces.smart.dataupdaters.weather.openweathermap.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Forecast item object in an OpenWeatherMap API response.
 */
public class OpenWeatherForecastItem {

    public long dt = 0;
    public String dt_txt = "";

    public OpenWeatherSys sys = null;
    public OpenWeatherMain main = null;
    public OpenWeatherWind wind = null;
    public OpenWeatherClouds clouds = null;

    public List<OpenWeatherWeather> weather = new ArrayList<>();

}
