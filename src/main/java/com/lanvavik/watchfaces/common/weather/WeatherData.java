package com.lanvavik.watchfaces.common.weather;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Current conditions, the forecast in time order, and today's sunrise and sunset in seconds.
 */
public class WeatherData {
    private final WeatherDataPoint mCurrentConditions;
    private final List<WeatherDataPoint> mForecastDataPoints;
    private final long mSunriseTime;
    private final long mSunsetTime;

    public WeatherData(WeatherDataPoint currentConditions, List<WeatherDataPoint> forecastDataPoints,
                       long sunriseTime, long sunsetTime) {
        mCurrentConditions = currentConditions;
        mForecastDataPoints = new ArrayList<>(forecastDataPoints);
        Collections.sort(mForecastDataPoints, new Comparator<WeatherDataPoint>() {
            @Override
            public int compare(WeatherDataPoint a, WeatherDataPoint b) {
                return Long.compare(a.getTimeMillis(), b.getTimeMillis());
            }
        });
        mSunriseTime = sunriseTime;
        mSunsetTime = sunsetTime;
    }

    /** May be null. */
    public WeatherDataPoint getCurrentConditions() {
        return mCurrentConditions;
    }

    /** Never null. */
    public List<WeatherDataPoint> getForecastDataPoints() {
        return mForecastDataPoints;
    }

    /**
     * The first forecast point after the current conditions with other conditions, or null.
     */
    public WeatherDataPoint getNextUniqueConditions() {
        if (mCurrentConditions == null) {
            return null;
        }
        for (WeatherDataPoint point : mForecastDataPoints) {
            if (point.getTime() > mCurrentConditions.getTime()
                    && point.getWeatherConditionCode() != mCurrentConditions.getWeatherConditionCode()) {
                return point;
            }
        }
        return null;
    }

    /** Seconds since the epoch. */
    public long getSunriseTime() {
        return mSunriseTime;
    }

    /** Seconds since the epoch. */
    public long getSunsetTime() {
        return mSunsetTime;
    }
}
