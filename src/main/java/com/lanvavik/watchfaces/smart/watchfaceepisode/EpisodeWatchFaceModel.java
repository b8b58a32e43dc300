/*
 * Holds the Episode face's paints, pixel sizes and no-permission icons, plus the latest weather,
 * and turns weather codes into the word and colour that get drawn. sizeChanged loads every
 * dimension for the round or square layout and then calls init, which builds the paints and icons
 * from those values. init therefore depends on sizeChanged having filled them first. Weather comes
 * in through setWeather, which stamps the time, and checkWeatherValidity drops it once it is three
 * hours old. The permission flag decides which time paint is handed out, and
 * getFirstDifferentWeatherEvent uses the word mapping to decide whether an upcoming change is
 * worth showing.
 */
package com.lanvavik.watchfaces.smart.watchfaceepisode;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.lanvavik.clockwise.wearable.WatchFace;
import com.lanvavik.watchfaces.common.wearable.legacy.WatchFaceModel;
import com.lanvavik.watchfaces.common.wearable.paint.WatchFaceFillPaint;
import com.lanvavik.watchfaces.common.wearable.paint.WatchFaceTextPaint;
import com.lanvavik.watchfaces.common.wearable.util.DisplayUtil;
import com.lanvavik.watchfaces.common.weather.WeatherConditionCode;
import com.lanvavik.watchfaces.common.weather.WeatherData;
import com.lanvavik.watchfaces.common.weather.WeatherDataPoint;
import com.lanvavik.watchfaces.smart.R;
import com.wnafee.vector.compat.VectorDrawable;

import java.util.concurrent.TimeUnit;

/**
 * Data model for the watch face
 */
public class EpisodeWatchFaceModel extends WatchFaceModel {

    /**
     * Compared against differences of WeatherDataPoint.getTime values, so those are treated as
     * seconds; 6 hours is 21,600.
     */
    private static final long   NEXT_CONDITION_MAX_TIME_SECONDS    = TimeUnit.HOURS.toSeconds(6);
    /**
     * Kept in milliseconds (10,800,000) because checkWeatherValidity compares it with a
     * System.currentTimeMillis difference.
     */
    private static final long   WEATHER_LIFESPAN                    = TimeUnit.HOURS.toMillis(3);

    /**
     * Wall-clock milliseconds of the last setWeather call; 0 means no weather is held, so the
     * first validity check always clears.
     */
    private long                mWeatherTimestamp;
    private float               mTimeTextSize;
    private float               mTimeTextTopMargin;
    private float               mTimeTextRightMargin;
    private Paint               mTimeTextPaint;                         // Paint for drawing time
    /**
     * Time size used when weather permission is missing; loaded in sizeChanged and applied to its
     * paint in init.
     */
    private float               mTimeTextSizeNoPermission;
    private Paint               mTimeTextNoPermissionPaint;             // Paint for drawing time when no permission to get weather data
    private float               mWeatherTextSize;
    private float               mWeatherTextLeftMargin;
    private float               mWeatherTextBottomMargin;
    private float               mWeatherTextWordMargin;
    private Paint               mWeatherTextPaint;                      // Paint for drawing weather (inc. temperature)
    private Paint               mWeatherThenTextPaint;                  // Paint of the "and then..." text
    private Paint               mFacePaint                  = new WatchFaceFillPaint();
    /**
     * Filled from the episode_then string in init; empty until init has run.
     */
    private String              mThenText                   = "";
    private WeatherData         mLatestWeatherData          = null;
    /**
     * The getters return these same Rect objects, so every caller that measures text into them
     * overwrites one common instance.
     */
    private Rect                mWeatherTextBounds          = new Rect();
    private Rect                mTimeTextBounds             = new Rect();
    private VectorDrawable      mNoPermissionIcon;
    private VectorDrawable      mNoPermissionLowbitIcon;
    private float               mNoPermissionIconVerticalOffset;
    private float               mNoPermissionIconWidth;
    private float               mNoPermissionIconHeight;

    /**
     * Starts true so the normal layout is drawn until onPermissionDenied reports otherwise.
     */
    private boolean             mHasPermission              = true;


    // Getters

    public float getTimeTextTopMargin() {
        return mTimeTextTopMargin;
    }

    public float getTimeTextRightMargin() {
        return mTimeTextRightMargin;
    }

    public float getWeatherTextLeftMargin() {
        return mWeatherTextLeftMargin;
    }

    public float getWeatherTextBottomMargin() {
        return mWeatherTextBottomMargin;
    }

    public Paint getFacePaint() {
        return mFacePaint;
    }

    public Paint getTimeTextPaint() {
        // The paint is picked by the flag at call time, so a permission change shows on the next
        // draw without rebuilding paints; the no-permission paint is centred on every shape.
        return mHasPermission ? mTimeTextPaint : mTimeTextNoPermissionPaint;
    }

    public Paint getWeatherTextPaint() {
        return mWeatherTextPaint;
    }

    public Paint getWeatherThenTextPaint() {
        return mWeatherThenTextPaint;
    }

    public Rect getWeatherTextBounds() {
        return mWeatherTextBounds;
    }

    public Rect getTimeTextBounds() {
        return mTimeTextBounds;
    }

    public String getThenText() {
        return mThenText;
    }

    public float getWeatherTextWordMargin() {
        return mWeatherTextWordMargin;
    }

    public VectorDrawable getNoPermissionIcon() {
        return mNoPermissionIcon;
    }

    public VectorDrawable getNoPermissionLowbitIcon() {
        return mNoPermissionLowbitIcon;
    }

    public float getNoPermissionIconVerticalOffset() {
        return mNoPermissionIconVerticalOffset;
    }

    /**
     * @param currentCondition the current weather condition
     * @param nextCondition the next weather condition
     * @return True if <code>nextCondition</code> is considered "interesting" for the purposes
     * of notifying the user of "some new and interesting weather event" - currently True only if
     * within 6 hours of <code>currentCondition</code>.
     */
    public static boolean isNextWeatherConditionInteresting(WeatherDataPoint currentCondition
            , WeatherDataPoint nextCondition) {

        // Example: current at 1,000 s and next at 22,600 s differ by exactly 21,600 and pass,
        // while one second later fails; a null argument gives false.
        return (currentCondition != null)
                && (nextCondition != null)
                && ((nextCondition.getTime() - currentCondition.getTime()) <= NEXT_CONDITION_MAX_TIME_SECONDS);
    }

    /**
     * Init the model
     * @param watchFace the watch face service
     */
    @Override
    public void init(WatchFace watchFace) {

        // Horizontal align correctly for the watch shape
        if (isRound()) {
            // Round screens centre all three texts; square screens right-align the time and
            // left-align the weather so the square margins from sizeChanged can anchor them.
            mTimeTextPaint = new WatchFaceTextPaint("sans-serif-light", Typeface.NORMAL, Paint.Align.CENTER);
            mWeatherTextPaint = new WatchFaceTextPaint("sans-serif", Typeface.NORMAL, Paint.Align.CENTER);
            mWeatherThenTextPaint = new WatchFaceTextPaint("sans-serif-thin", Typeface.NORMAL, Paint.Align.CENTER);
        }
        else {
            mTimeTextPaint = new WatchFaceTextPaint("sans-serif-light", Typeface.NORMAL, Paint.Align.RIGHT);
            mWeatherTextPaint = new WatchFaceTextPaint("sans-serif", Typeface.NORMAL, Paint.Align.LEFT);
            mWeatherThenTextPaint = new WatchFaceTextPaint("sans-serif-thin", Typeface.NORMAL, Paint.Align.LEFT);
        }

        // The sizes come from sizeChanged; the paints are created anew on each call, so every size
        // change replaces the old paint objects.
        mTimeTextPaint.setTextSize(mTimeTextSize);                      // Set the appropriate size from the dimensions resource
        mTimeTextNoPermissionPaint = new WatchFaceTextPaint("sans-serif", Typeface.NORMAL, Paint.Align.CENTER);
        mTimeTextNoPermissionPaint.setTextSize(mTimeTextSizeNoPermission);
        mWeatherTextPaint.setTextSize(mWeatherTextSize);
        mWeatherThenTextPaint.setTextSize(mWeatherTextSize);

        mThenText = watchFace.getResources().getString(R.string.episode_then);

        // Both icons get the same bounds from the pixel dimensions, truncated by the int cast
        // (24.7 becomes 24).
        mNoPermissionIcon = VectorDrawable.getDrawable(getContext(), R.drawable.no_location_icon);
        mNoPermissionIcon.setBounds(0, 0, (int) mNoPermissionIconWidth, (int) mNoPermissionIconHeight);
        // Alpha 127 of 255; the low-bit icon keeps its default alpha.
        mNoPermissionIcon.setAlpha(127);    // Half transparent

        mNoPermissionLowbitIcon = VectorDrawable.getDrawable(getContext(), R.drawable.no_location_icon_lowbit);
        mNoPermissionLowbitIcon.setBounds(0, 0, (int) mNoPermissionIconWidth, (int) mNoPermissionIconHeight);
    }

    /**
     * On the watch size changing
     * @param watchFace the watch face service
     */
    @Override
    public void sizeChanged(WatchFace watchFace) {

        // "Normal" mode. Inc. weather text
        if (isRound())
        {
            // On round screens the right, left and bottom margins are not assigned and keep their
            // earlier values, which are 0 on the first call.
            mTimeTextTopMargin              = DisplayUtil.getPixels(watchFace, R.dimen.episode_round_time_text_top_margin);
            mTimeTextSize                   = DisplayUtil.getPixels(watchFace, R.dimen.episode_round_time_text_size);
            mWeatherTextSize                = DisplayUtil.getPixels(watchFace, R.dimen.episode_round_weather_text_size);
        }
        else {
            mTimeTextTopMargin              = DisplayUtil.getPixels(watchFace, R.dimen.episode_square_time_text_top_margin);
            mTimeTextRightMargin            = DisplayUtil.getPixels(watchFace, R.dimen.episode_square_time_text_right_margin);
            mTimeTextSize                   = DisplayUtil.getPixels(watchFace, R.dimen.episode_square_time_text_size);
            mWeatherTextLeftMargin          = DisplayUtil.getPixels(watchFace, R.dimen.episode_square_weather_text_left_margin);
            mWeatherTextBottomMargin        = DisplayUtil.getPixels(watchFace, R.dimen.episode_square_weather_text_bottom_margin);
            mWeatherTextSize                = DisplayUtil.getPixels(watchFace, R.dimen.episode_square_weather_text_size);
        }
        mWeatherTextWordMargin              = DisplayUtil.getPixels(watchFace, R.dimen.episode_weather_text_word_margin);

        // "No permission" mode. Just the time (in a different text size)
        mTimeTextSizeNoPermission           = DisplayUtil.getPixels(watchFace, R.dimen.episode_no_permission_time_text_size);

        mNoPermissionIconWidth              = DisplayUtil.getPixels(watchFace, R.dimen.episode_no_permission_icon_width);
        mNoPermissionIconHeight             = DisplayUtil.getPixels(watchFace, R.dimen.episode_no_permission_icon_height);
        mNoPermissionIconVerticalOffset     = DisplayUtil.getPixels(watchFace, R.dimen.episode_no_permission_icon_vertical_offset);

        // Must stay last, because init reads the text sizes and icon dimensions assigned above.
        init(watchFace);
    }

    /** Reset weather text size to "normal" */
    public void resetWeatherTextSize() {
        // The paint getters hand out these same objects, so a setTextSize made through them lasts
        // until this restores the size loaded in sizeChanged.
        mWeatherTextPaint.setTextSize(mWeatherTextSize);
        mWeatherThenTextPaint.setTextSize(mWeatherTextSize);
    }

    /** Check the weather is still valid */
    public void checkWeatherValidity() {

        // If our data is too old
        if ((System.currentTimeMillis() - mWeatherTimestamp) >= WEATHER_LIFESPAN) {

            // Weather set at time t is cleared by the first check at or after t + 10,800,000 ms;
            // with nothing held the timestamp stays 0 and this clears again.
            mWeatherTimestamp = 0;
            mLatestWeatherData = null;
        }
    }

    /** Update weather data and update timestamp */
    public void setWeather(WeatherData weatherData) {
        // The timestamp is taken even when weatherData is null.
        mWeatherTimestamp = System.currentTimeMillis();
        mLatestWeatherData = weatherData;
    }

    /** @return The current weather */
    public WeatherData getLatestWeatherData() {
        return mLatestWeatherData;
    }


    //// Other

    /**
     *
     * @param weatherCode the weather code of the weather data
     * @return The appropriate string for <code>weatherCode</code>, empty if none
     */
    protected String getWeatherTextForCode(WeatherConditionCode weatherCode) {
        // -1 marks "no string": codes not listed below leave it unchanged and produce an empty
        // string, while resource ids are non-negative.
        int stringResource = -1;

        // A null weatherCode throws NullPointerException here, since Java switches on enums cannot
        // take null.
        switch(weatherCode) {
            case CLEAR_DAY:             stringResource = R.string.episode_sun;      break;   // "sun"
            case CLEAR_NIGHT:           stringResource = R.string.episode_clear;    break;
            case RAIN:                  stringResource = R.string.episode_rain;     break;
            case SNOW:                  stringResource = R.string.episode_snow;     break;
            case SLEET:                 stringResource = R.string.episode_sleet;    break;
            case WIND:                  stringResource = R.string.episode_wind;     break;
            case FOG:                   stringResource = R.string.episode_fog;      break;
            case CLOUDY:                stringResource = R.string.episode_clouds;   break;   // Plural
            // Partly cloudy day and night reuse the plain day and night words, so
            // getFirstDifferentWeatherEvent treats those changes as no change.
            case PARTLY_CLOUDY_DAY:     stringResource = R.string.episode_sun;      break;
            case PARTLY_CLOUDY_NIGHT:   stringResource = R.string.episode_clear;    break;
        }

        return (stringResource >= 0) ? getContext().getResources().getString(stringResource) : "";
    }

    /**
     *
     * @param weatherCode the weather code of the weather data
     * @return The appropriate colour for <code>weatherCode</code>, black if none
     */
    protected int getWeatherColorForCode(WeatherConditionCode weatherCode) {
        // Codes not listed below keep black.
        int colour = Color.BLACK;

        switch(weatherCode) {
            case CLEAR_DAY:             colour = Color.argb(255, 255, 145, 0);      break;
            case CLEAR_NIGHT:           colour = Color.argb(255, 132, 255, 255);    break;
            case RAIN:                  colour = Color.argb(255, 96, 125, 139);     break;
            case SNOW:                  colour = Color.argb(255, 0, 229, 255);      break;
            case SLEET:                 colour = Color.argb(255, 156, 39, 176);     break;
            case WIND:                  colour = Color.argb(255, 178, 235, 242);    break;
            case FOG:                   colour = Color.argb(255, 206, 147, 216);    break;
            case CLOUDY:                colour = Color.argb(255, 226, 226, 226);    break;
            case PARTLY_CLOUDY_DAY:     colour = Color.argb(255, 255, 145, 0);      break;
            case PARTLY_CLOUDY_NIGHT:   colour = Color.argb(255, 132, 255, 255);    break;
        }

        return colour;
    }

    /**
     * If exists, the first different forecast event from the current event
     * @param weatherData the weather data of which to look for a forecast event change (e.g. from thunder to clear)
     * @return The first different forecast event from the current event, null if none
     */
    protected WeatherDataPoint getFirstDifferentWeatherEvent(WeatherData weatherData) {

        // weatherData must not be null; with no current condition there is nothing to compare
        // against, so null is returned.
        WeatherDataPoint currentConditions = weatherData.getCurrentConditions();

        if (currentConditions == null)
            return null;

        String currentWeatherText = getWeatherTextForCode(currentConditions.getWeatherConditionCode());
        WeatherDataPoint nextUniqueConditions = weatherData.getNextUniqueConditions();

        // If next condition is "interesting"
        if ((nextUniqueConditions != null)
                && isNextWeatherConditionInteresting(currentConditions, nextUniqueConditions)) {

            // Words are compared, not codes: CLEAR_DAY followed by PARTLY_CLOUDY_DAY both give
            // episode_sun and return null, and two unlisted codes both give "" and also count as
            // equal.
            String nextWeatherText =
                    getWeatherTextForCode(nextUniqueConditions.getWeatherConditionCode());

            // .. and different to the current condition
            if (!currentWeatherText.equals(nextWeatherText)) {
                return nextUniqueConditions;
            }
        }

        return null;
    }

    public boolean getHasPermission() {
        return mHasPermission;
    }

    public void setHasPermission(boolean hasPermission) {
        // Called from the watch face's weather and permission callbacks; getTimeTextPaint reads it
        // on each call.
        this.mHasPermission = hasPermission;
    }
}
