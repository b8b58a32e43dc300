package com.lanvavik.watchfaces.smart.dataupdaters;

/**
 * Holds constants for use with the Smart Watchface
 */
public class Constants {

    /**
     * The Open Weather Api key used for Open Weather requests.
     */
    public static final String OPEN_WEATHER_API_KEY = "YOUR_OPEN_WEATHER_API_KEY";

    /**
     * Data Layer Request Path
     */
    public static final String DATA_LAYER_WATCHFACES_REQUEST    = "/watchfaces_request";

    /**
     * Data layer response path
     */
    public static final String DATA_LAYER_WATCHFACES_RESPONSE   = "/watchfaces_response";

}
