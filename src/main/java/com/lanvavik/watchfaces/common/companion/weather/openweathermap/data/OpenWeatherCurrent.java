/*
 * A plain holder the REST layer fills from a current-weather response. Absent fields keep these
 * defaults, and weather holds every condition reported at once.
 */
package com.lanvavik.watchfaces.common.companion.weather.openweathermap.data;

import java.util.ArrayList;
import java.util.List;

public class OpenWeatherCurrent {
  public String name = "";
  public long dt = 0;
  public String dt_txt = "";
  public int cod = 0;

  public OpenWeatherSys sys = null;
  public OpenWeatherMain main = null;
  public OpenWeatherWind wind = null;
  public OpenWeatherClouds clouds = null;

  public List<OpenWeatherWeather> weather = new ArrayList<OpenWeatherWeather>();
}
