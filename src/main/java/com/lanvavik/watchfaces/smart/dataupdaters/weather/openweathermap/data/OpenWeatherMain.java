package com.lanvavik.watchfaces.smart.dataupdaters.weather.openweathermap.data;

/**
 * Main weather info object in an OpenWeatherMap API response.
 */
public class OpenWeatherMain {

    /**
     * Each value stays 0 when absent, so it cannot be told apart from a real 0.
     */
    public double temp = 0;
    public double pressure = 0;
    public int humidity = 0;
    public double temp_min = 0;
    public double temp_max = 0;

}
