package com.lanvavik.watchfaces.smart.dataupdaters.weather.openweathermap.data;

import com.google.gson.annotations.SerializedName;

/**
 * Rain object in an OpenWeatherMap API response.
 */

public class OpenWeatherRain {

    /**
     * The JSON key "3h" cannot be a Java field name, so it is mapped explicitly.
     */
    @SerializedName("3h")
    public int threeH = 0;

}
