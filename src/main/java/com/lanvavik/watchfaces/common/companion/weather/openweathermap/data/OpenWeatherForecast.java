/*
 * Holds a forecast response as its list of entries, empty by default.
 */
package com.lanvavik.watchfaces.common.companion.weather.openweathermap.data;

import java.util.ArrayList;
import java.util.List;

public class OpenWeatherForecast {
  public List<OpenWeatherForecastItem> list = new ArrayList<OpenWeatherForecastItem>();
}
