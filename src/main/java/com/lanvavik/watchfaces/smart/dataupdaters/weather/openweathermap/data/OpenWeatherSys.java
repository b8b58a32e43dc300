package com.lanvavik.watchfaces.smart.dataupdaters.weather.openweathermap.data;

/**
 * System object in an OpenWeatherMap API response.
 */
public class OpenWeatherSys {

    public String country = "";
    /**
     * Both stay 0 when the response omits them.
     */
    public long sunrise = 0;
    public long sunset = 0;

}
