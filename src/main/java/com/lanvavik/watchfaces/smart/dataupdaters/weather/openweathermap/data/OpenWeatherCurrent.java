/*
 * Holds one current-weather response in plain public fields. The nested objects start as null, so
 * readers must check them before use, while the weather list starts empty instead.
 */
package com.lanvavik.watchfaces.smart.dataupdaters.weather.openweathermap.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Current weather object in an OpenWeatherMap API response.
 */
public class OpenWeatherCurrent {

    public String name = "";
    public long dt = 0;
    public String dt_txt = "";
    public int cod = 0;

    public OpenWeatherSys sys = null;
    public OpenWeatherMain main = null;
    public OpenWeatherWind wind = null;
    public OpenWeatherClouds clouds = null;

    public List<OpenWeatherWeather> weather = new ArrayList<>();

}
