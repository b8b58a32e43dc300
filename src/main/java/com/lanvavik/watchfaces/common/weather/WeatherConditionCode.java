/*
 * Maps a weather service's numeric condition id to a condition a face can draw; day and night
 * differ only for clear and partly cloudy skies.
 */
package com.lanvavik.watchfaces.common.weather;

/**
 * The weather conditions a face shows.
 */
public enum WeatherConditionCode {
    CLEAR_DAY,
    CLEAR_NIGHT,
    RAIN,
    SNOW,
    SLEET,
    WIND,
    FOG,
    CLOUDY,
    PARTLY_CLOUDY_DAY,
    PARTLY_CLOUDY_NIGHT,
    UNKNOWN;

    /**
     * The condition for an OpenWeatherMap condition id, by day or by night.
     */
    public static WeatherConditionCode fromOpenWeatherMapId(int id, boolean isNight) {
        // Must come first: 511 lies in the rain range, 611 to 616 in the snow range and 906 in the
        // wind range below.
        if (id == 511 || id == 906 || (id >= 611 && id <= 616)) {
            return SLEET;
        }
        if (id >= 200 && id < 600) {
            return RAIN;
        }
        if (id >= 600 && id < 700) {
            return SNOW;
        }
        // Must come before the fog check, or 771 and 781 would give FOG.
        if (id == 771 || id == 781 || (id >= 900 && id < 1000)) {
            return WIND;
        }
        if (id >= 700 && id < 800) {
            return FOG;
        }
        if (id == 800) {
            return isNight ? CLEAR_NIGHT : CLEAR_DAY;
        }
        if (id == 801 || id == 802) {
            return isNight ? PARTLY_CLOUDY_NIGHT : PARTLY_CLOUDY_DAY;
        }
        if (id == 803 || id == 804) {
            return CLOUDY;
        }
        return UNKNOWN;
    }
}
