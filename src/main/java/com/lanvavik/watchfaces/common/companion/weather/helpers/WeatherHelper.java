package com.lanvavik.watchfaces.common.companion.weather.helpers;

public class WeatherHelper {
    /**
     *
     * @param codes Weather Codes from OpenWeather Data
     * @return The code with highest priority. Used to get display name and icon.
     */
    public static int getPrioritizedWeatherCode(int[] codes) {
        int prio = 0;

        if (codes.length > 0) {
            // get prioritized icon
            int[] entryPrio = new int[codes.length];
            for (int i = 0; i < codes.length; ++i) {
                int code = codes[i];

                if (code >= 900) {
                    // Extreme
                    entryPrio[i] = 1;

                } else if (code >= 800) {
                    // Clear
                    entryPrio[i] = 7;

                } else if (code >= 700) {
                    entryPrio[i] = 6;
                    // Atmosphere

                } else if (code >= 600) {
                    // Snow
                    entryPrio[i] = 3;

                } else if (code >= 500) {
                    // Rain
                    entryPrio[i] = 4;

                } else if (code >= 300) {
                    // Drizzle
                    entryPrio[i] = 5;

                } else if (code >= 200) {
                    // Thunderstorm
                    entryPrio[i] = 2;
                }
            }

            // find lowest = highest prio
            int prioIndex = 0;
            int lowestPrio = 10;
            for (int i = 0; i < entryPrio.length; ++i) {
                int entry = entryPrio[i];
                if (entry < lowestPrio) {
                    prioIndex = i;
                    lowestPrio = entry;
                }
            }

            prio = codes[prioIndex];
        }

        return prio;
    }
}
