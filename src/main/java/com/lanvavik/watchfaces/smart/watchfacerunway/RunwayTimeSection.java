package com.lanvavik.watchfaces.smart.watchfacerunway;

import android.text.format.Time;

/**
 * RunwayTimeSection is used to store Time objects by time section and weather icon time
 */
public class RunwayTimeSection {
    private int mBeginHour;
    private int mEndHour;
    private int mWeatherIconHour;

    private Time mBeginTime;
    private Time mEndTime;
    private Time mWeatherIconTime;

    /**
     * Constructor. Instantiates object with information needed to set Time objects
     *
     * @param beginHour The hour the time section begins at (i.e. for 2am-3am, 2 would be passed)
     * @param endHour The hour the time section ends at (i.e. for 2am-3am, 3 would be passed)
     * @param weatherIconHour The hour the weather icon should be placed at
     *                        (i.e. for 2am-3am, 2 is recommended as it is at the beginning of the hour)
     */
    public RunwayTimeSection(int beginHour, int endHour, int weatherIconHour) {
        mBeginHour = beginHour;
        mEndHour = endHour;
        mWeatherIconHour = weatherIconHour;
    }

    /**
     * Sets the begin, weather icon and end Time objects relative to the incoming time passed in
     *
     * @param time Reference time. It is copied, so later changes to it do not affect this section.
     */
    public void set(Time time) {
        // The hour is compared as given, so the end hour is taken on the same day as the begin
        // hour.
        int frameTimeDay = time.monthDay;

        // A section whose end hour has already passed is moved to the next day
        if (time.hour > mEndHour) {
            // When the current hour equals the end hour, the section stays on the current day.
            frameTimeDay++;
        }

        // Each Time is a fresh copy, so the changes below never touch the caller's time. The day
        // may run past the month's last day, and nothing here normalizes it.
        mBeginTime = new Time(time);
        mBeginTime.monthDay = frameTimeDay;
        // Only the day and hour are replaced. Minutes and seconds are kept from the reference
        // time.
        mBeginTime.hour = mBeginHour;

        mWeatherIconTime = new Time(time);
        mWeatherIconTime.monthDay = frameTimeDay;
        mWeatherIconTime.hour = mWeatherIconHour;

        mEndTime = new Time(time);
        mEndTime.monthDay = frameTimeDay;
        mEndTime.hour = mEndHour;
    }

    /**
     * getter method for BeginTime
     *
     * @return Time object created based on parameters passed into this object
     */
    public Time getBeginTime() {
        // This is null until set() has been called.
        return mBeginTime;
    }

    /**
     * getter method for WeatherIconTime
     *
     * @return Time object created based on parameters passed into this object
     */
    public Time getWeatherIconTime() {
        return mWeatherIconTime;
    }

    /**
     * getter method for EndTime
     *
     * @return Time object created based on parameters passed into this object
     */
    public Time getEndTime() {
        return mEndTime;
    }

    public int getBeginHour() {
        return mBeginHour;
    }

    public int getEndHour() {
        return mEndHour;
    }
    public int getWeatherIconHour() {
        return mWeatherIconHour;
    }

    /**
     * The range is half-open, so a 2 to 3 section includes hour 2 but not 3. A section whose begin
     * hour is after its end hour never matches.
     */
    public Boolean isHourIncluded(int hour) {
        Boolean isPastBeginHour = hour >= mBeginHour;
        Boolean isBeforeEndHour = hour < mEndHour;

        return isPastBeginHour && isBeforeEndHour;
    }
}
