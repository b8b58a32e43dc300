package com.lanvavik.watchfaces.smart.dataupdaters.weather.openweathermap.data;

/**
 * Weather item object in an OpenWeatherMap API response.
 */
public class OpenWeatherWeather {

    /**
     * Fields keep these defaults, 0 and empty strings, when the item omits them.
     */
    public int id = 0;
    public String main = "";
    public String description = "";
    public String icon = "";

}
