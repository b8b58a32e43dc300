package com.lanvavik.watchfaces.smart.dataupdaters.weather.openweathermap.data;

/**
 * Cloud object in an OpenWeatherMap API response.
 */
public class OpenWeatherClouds {

    /**
     * Stays 0 if the response omits it, because Gson keeps defaults set by the no-arg constructor.
     */
    public int all = 0;

}
