/*
 * Wraps a list of daily forecast items that starts empty; callers fill it through the live list
 * the getter returns.
 */
package com.lanvavik.watchfaces.smart.data.weather;

import java.util.ArrayList;
import java.util.List;

public class Forecast {

    private List<ForecastItem> mForecastItems;

    public Forecast() {
        mForecastItems = new ArrayList<>();
    }

    public List<ForecastItem> getForecastItems() {
        return mForecastItems;
    }

}
