package com.lanvavik.watchfaces.smart.dataupdaters.weather.openweathermap.data;

/**
 * Wind object in an OpenWeatherMap API response.
 */
public class OpenWeatherWind {

    /**
     * Each stays 0 when absent, so missing wind looks like calm.
     */
    public double speed = 0;
    public double deg = 0;

}
