/*
 * Adds the stored API key as an x-api-key header to every request made by the REST adapter it is
 * registered with.
 */
package com.lanvavik.watchfaces.smart.dataupdaters.weather.openweathermap;

import retrofit.RequestInterceptor;

public class OpenWeatherMapRequestInterceptor implements RequestInterceptor {

    /**
     * The OpenWeather API key
     */
    private String mApiKey = "";

    public OpenWeatherMapRequestInterceptor(String apiKey) {
        mApiKey = apiKey;
    }

    @Override
    public void intercept(RequestFacade requestFacade) {
        requestFacade.addHeader("x-api-key", mApiKey);

    }

}
