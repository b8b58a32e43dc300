/*
 * Declares the two asynchronous REST calls for current weather and forecast. Each sends latitude
 * and longitude as the lat and lon query parameters and returns its parsed body or error only
 * through the callback.
 */
package com.lanvavik.watchfaces.common.companion.weather.openweathermap;

import com.lanvavik.watchfaces.common.companion.weather.openweathermap.data.OpenWeatherCurrent;
import com.lanvavik.watchfaces.common.companion.weather.openweathermap.data.OpenWeatherForecast;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface OpenWeatherMapService {
    @GET("/weather")
    public void getCurrentWeather(@Query("lat") double latitude, @Query("lon") double longitude, Callback<OpenWeatherCurrent> response);

    @GET("/forecast")
    public void getForecast(@Query("lat") double latitude, @Query("lon") double longitude, Callback<OpenWeatherForecast> response);
}
