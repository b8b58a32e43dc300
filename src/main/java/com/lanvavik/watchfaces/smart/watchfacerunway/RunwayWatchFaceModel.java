/*
 * Holds the drawing state that the runway face's renderers share. This covers pixel dimensions,
 * preconfigured paints and the no-permission icons. It also covers six four-hour time sections
 * with a weather bitmap set per section, the latest weather, and flags for temperature display,
 * measurement units and permission. sizeChanged reads every dimension from resources and then
 * calls init, which pushes those sizes into the paints and icon bounds, so sizes must be loaded
 * before init runs. The time sections are built once from the current time and refreshed by
 * updateTimeSections; lookups map an hour to a section and step to the next one, wrapping from the
 * last back to the first.
 */
package com.lanvavik.watchfaces.smart.watchfacerunway;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.format.Time;

import com.lanvavik.clockwise.wearable.WatchFace;
import com.lanvavik.watchfaces.common.wearable.animation.WatchFaceTapAnimation;
import com.lanvavik.watchfaces.common.wearable.legacy.WatchFaceModel;
import com.lanvavik.watchfaces.common.wearable.legacy.WatchTime;
import com.lanvavik.watchfaces.common.wearable.paint.WatchFaceFillPaint;
import com.lanvavik.watchfaces.common.wearable.paint.WatchFaceStrokePaint;
import com.lanvavik.watchfaces.common.wearable.paint.WatchFaceTextPaint;
import com.lanvavik.watchfaces.common.wearable.util.DisplayUtil;
import com.lanvavik.watchfaces.common.weather.WeatherConditionCode;
import com.lanvavik.watchfaces.common.weather.WeatherData;
import com.lanvavik.watchfaces.smart.R;
import com.wnafee.vector.compat.VectorDrawable;

import java.util.Hashtable;
import java.util.Vector;

public class RunwayWatchFaceModel extends WatchFaceModel {

    /**
     * Stays null until setLatestWeather is called, and isWeatherAvailable treats null as no
     * weather.
     */
    private WeatherData mLatestWeather = null;

    /**
     * Pixel sizes read from dimension resources in sizeChanged; each stays 0 until then, and init
     * copies several of them into paints.
     */
    private float mHourCircleRadiusInset;
    private float mHourCircleStrokeWidth;
    private float mTimeCircleRadius;
    private float mHourTextSize;
    private float mTimeTextSize;
    private float mTemperatureVerticalOffset;
    private float mDataSeparatorStrokeWidth;
    private float mDataCircleRadius;
    private float mTimeMarkerStrokeWidth;
    private float mTimeCircleStrokeWidth;

    private VectorDrawable mNoPermissionIcon;
    private VectorDrawable mNoPermissionLowbitIcon;
    /**
     * Read in sizeChanged and truncated to whole pixels when init sets the icon bounds.
     */
    private float mNoPermissionIconWidth;
    private float mNoPermissionIconHeight;

    /* time section related models */

    private Vector<RunwayTimeSection> mTimeSections = new Vector<>();

    /**
     * One bitmap set per time section, filled only through setWeatherBitmapToSection; Hashtable
     * rejects null keys and values, so a section without a set is simply absent and
     * getWeatherSectionBitmap returns null for it.
     */
    private Hashtable<RunwayTimeSection, WeatherBitmapSet> mWeatherDictionary = new Hashtable<>();

    /* weather bitmap related models */

    public static class WeatherBitmapSet {
        private Bitmap mAnimatingOutBitmap;
        private Bitmap mPrimaryBitmap;
        private Bitmap mIconBitmap;

        public Bitmap getAnimatingOutBitmap() {
            return mAnimatingOutBitmap;
        }

        public Bitmap getPrimaryBitmap() {
            return mPrimaryBitmap;
        }

        public Bitmap getIconBitmap() {
            return mIconBitmap;
        }

        /**
         * Chooses the icon bitmap once, at construction: with temperature showing it is the same
         * object as the animating-out bitmap, otherwise the primary bitmap. The fields have no
         * setters, so changing which bitmap is the icon takes a new set.
         */
        public WeatherBitmapSet(Bitmap animatingOutBitmap, Bitmap primaryBitmap,
                                boolean isShowingTemperature) {
            mAnimatingOutBitmap = animatingOutBitmap;
            mPrimaryBitmap = primaryBitmap;

            if (isShowingTemperature) {
                mIconBitmap = mAnimatingOutBitmap;
            } else {
                mIconBitmap = mPrimaryBitmap;
            }
        }

    }

    /**
     * Starts false and is flipped by the face's tap handling.
     */
    private boolean mShowTemp = false;

    /**
     * Returns null for a section that has no set stored yet.
     */
    public RunwayWatchFaceModel.WeatherBitmapSet getWeatherSectionBitmap(RunwayTimeSection runwayTimeSection) {
        return mWeatherDictionary.get(runwayTimeSection);
    }

    public void setWeatherBitmapToSection(RunwayTimeSection runwayTimeSection, RunwayWatchFaceModel.WeatherBitmapSet bitmapSet) {
        mWeatherDictionary.put(runwayTimeSection, bitmapSet);
    }

    public boolean getShowTemp() {
        return mShowTemp;
    }

    public void setShowTemp(boolean showTemp) {
        mShowTemp = showTemp;

    }

    /* tap animation related models */

    private WatchFaceTapAnimation mTapAnimation = new WatchFaceTapAnimation();

    public WatchFaceTapAnimation getTapAnimation() {
        return mTapAnimation;
    }

    /**
     * Radius of the middle of the hour ring's stroke: Android strokes straddle the path, so
     * subtracting half the width plus the inset keeps the ring's outer edge inset pixels inside
     * the face. Example: face radius 200, stroke 20, inset 5 gives 200 - 10 - 5 = 185.
     */
    public float getHourCircleRadius() {
        return getFaceRadius() - (getHourCircleStrokeWidth() / 2) - getHourCircleRadiusInset();
    }

    /**
     * Inner edge of the same ring: with the numbers above, 200 - 20 - 5 = 175, which is 185 minus
     * half the stroke.
     */
    public float getInnerHourCircleRadius() {
        return getFaceRadius() - getHourCircleStrokeWidth() - getHourCircleRadiusInset();
    }

    public float getHourCircleRadiusInset() {
        return mHourCircleRadiusInset;
    }

    public float getHourCircleStrokeWidth() {
        return mHourCircleStrokeWidth;
    }

    public float getTimeCircleRadius() {
        return mTimeCircleRadius;
    }

    public float getTemperatureVerticalOffset() {
        return mTemperatureVerticalOffset;
    }

    /* fill paints */

    private final Paint mBackgroundFillPaint = new WatchFaceFillPaint();

    public Paint getBackgroundFillPaint() {
        return mBackgroundFillPaint;
    }

    private final Paint mDataCircleBackgroundPaint = new WatchFaceFillPaint();

    public Paint getDataCircleBackgroundPaint() {
        return mDataCircleBackgroundPaint;
    }

    /* stroke paints */

    private final Paint mHourCircleBackgroundPaint = new WatchFaceStrokePaint();

    public Paint getHourCircleBackgroundPaint() {
        return mHourCircleBackgroundPaint;
    }

    private final Paint mDataSeparatorStrokePaint = new WatchFaceStrokePaint();

    public Paint getDataSeparatorStrokePaint() {
        return mDataSeparatorStrokePaint;
    }

    public float getDataCircleRadius() {
        return mDataCircleRadius;
    }

    /* text paints */

    private final Paint mHourTextPaint = new WatchFaceTextPaint("sans-serif-condensed", Typeface.NORMAL, Paint.Align.CENTER);

    public Paint getHourTextPaint() {
        return mHourTextPaint;
    }

    private final Paint mTimeCircleFillPaint = new WatchFaceFillPaint();

    public Paint getTimeCircleFillPaint() {
        return mTimeCircleFillPaint;
    }

    private final Paint mTimeCircleStrokePaint = new WatchFaceStrokePaint();

    public Paint getTimeCircleStrokePaint() {
        return mTimeCircleStrokePaint;
    }

    private final Paint mTimeMarkerStrokePaint = new WatchFaceStrokePaint();

    public Paint getTimeMarkerStrokePaint() {
        return mTimeMarkerStrokePaint;
    }

    private final Paint mTimeTextPaint = new WatchFaceTextPaint("sans-serif-condensed", Typeface.NORMAL, Paint.Align.CENTER);

    public Paint getTimeTextPaint() {
        return mTimeTextPaint;
    }

    private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    protected Paint getBitmapPaint() {
        return mBitmapPaint;
    }

    private final Paint mTemperaturePaint = new WatchFaceTextPaint("sans-serif-condensed", Typeface.NORMAL, Paint.Align.CENTER);

    public Paint getTemperaturePaint() {
        return mTemperaturePaint;
    }

    public VectorDrawable getNoPermissionIcon() {
        return mNoPermissionIcon;
    }

    public VectorDrawable getNoPermissionLowbitIcon() {
        return mNoPermissionLowbitIcon;
    }


    /* add/override functions below here */

    @Override
    public void init(WatchFace watchFace) {
        // The cast requires the face passed in to be a WatchFaceRunway, which becomes the tap
        // animation's listener for start and stop callbacks.
        mTapAnimation.setTapAnimationListener((WatchFaceRunway) watchFace);
        // init runs again on every size change; the sections and their icons are kept.
        if (mTimeSections.isEmpty()) {
            createInitialTimeSections();
        }
        // These copy the sizes that sizeChanged has just loaded; before the first sizeChanged the
        // fields are still 0, so widths and text sizes would be 0.
        mTimeCircleStrokePaint.setStrokeWidth(mTimeCircleStrokeWidth);
        mTimeMarkerStrokePaint.setStrokeWidth(mTimeMarkerStrokeWidth);
        mHourCircleBackgroundPaint.setStrokeWidth(mHourCircleStrokeWidth);
        mHourTextPaint.setTextSize(mHourTextSize);
        mDataSeparatorStrokePaint.setStrokeWidth(mDataSeparatorStrokeWidth);
        mTimeTextPaint.setTextSize(mTimeTextSize);
        mBitmapPaint.setAntiAlias(true);
        mBitmapPaint.setFilterBitmap(true);
        mBitmapPaint.setDither(true);
        mTemperaturePaint.setColor(Color.WHITE);
        // The icons are reloaded on each call and their bounds reset, so a size change resizes
        // them; the bounds are truncated to int, e.g. 24.6 px becomes 24.
        mNoPermissionIcon = VectorDrawable.getDrawable(getContext(), R.drawable.no_location_icon);
        mNoPermissionIcon.setBounds(0, 0, (int) mNoPermissionIconWidth, (int) mNoPermissionIconHeight);
        mNoPermissionLowbitIcon = VectorDrawable.getDrawable(getContext(), R.drawable.no_location_icon_lowbit);
        mNoPermissionLowbitIcon.setBounds(0, 0, (int) mNoPermissionIconWidth, (int) mNoPermissionIconHeight);
    }

    /**
     * Builds six consecutive four-hour sections over hours 0 to 24, passing each one i*4, i*4+4
     * and i*4+2: i = 0 gives (0, 4, 2), i = 5 gives (20, 24, 22). All sections are set from one
     * time snapshot.
     */
    private void createInitialTimeSections() {
        Time time = WatchTime.getCurrentTime().getTime();
        final int GROUP_COUNT = 6;
        final int HOURS_PER_GROUP = 4;
        for (int i = 0; i < GROUP_COUNT; i++) {
            RunwayTimeSection runwayTimeSection = new RunwayTimeSection(
                    i * HOURS_PER_GROUP,
                    (i * HOURS_PER_GROUP) + HOURS_PER_GROUP,
                    (i * HOURS_PER_GROUP) + (HOURS_PER_GROUP / 2)
            );
            runwayTimeSection.set(time);
            mTimeSections.add(runwayTimeSection);
        }
    }

    /**
     * Reads the clock once so every section is set from the same instant, even if the hour turns
     * during the loop.
     */
    protected void updateTimeSections() {
        Time time = WatchTime.getCurrentTime().getTime();
        for (RunwayTimeSection section : mTimeSections) {
            section.set(time);
        }
    }

    /**
     * Loads every dimension first and calls init last, because init copies these values into
     * paints and icon bounds; calling it earlier would apply the previous sizes or zeros.
     */
    @Override
    public void sizeChanged(WatchFace watchFace) {
        mHourCircleRadiusInset = DisplayUtil.getPixels(watchFace,
                R.dimen.runway_hour_circle_radius_inset);
        mHourCircleStrokeWidth = DisplayUtil.getPixels(watchFace,
                R.dimen.runway_hour_circle_stroke_width);
        mHourTextSize = DisplayUtil.getPixels(watchFace,
                R.dimen.runway_hour_text_size);
        mTimeCircleRadius = DisplayUtil.getPixels(watchFace,
                R.dimen.runway_time_circle_radius);
        mTimeCircleStrokeWidth = DisplayUtil.getPixels(watchFace,
                R.dimen.runway_time_circle_stroke_width);
        mTimeMarkerStrokeWidth = DisplayUtil.getPixels(watchFace,
                R.dimen.runway_time_marker_stroke_width);
        mDataSeparatorStrokeWidth = DisplayUtil.getPixels(watchFace,
                R.dimen.runway_data_separator_stroke_width);
        mDataCircleRadius = DisplayUtil.getPixels(watchFace,
                R.dimen.runway_data_circle_radius);
        mTimeTextSize = DisplayUtil.getPixels(watchFace,
                R.dimen.runway_time_text_size);
        // The temperature text size is applied here rather than in init because the vertical
        // offset on the next line is measured from it.
        mTemperaturePaint.setTextSize(DisplayUtil.getPixels(watchFace,
                R.dimen.runway_temperature_text_size));
        // Midpoint of the text's vertical extent relative to the baseline. Ascent is negative and
        // descent positive, so ascent -30 and descent 8 give -11. A baseline at centerY - (-11) =
        // centerY + 11 puts the glyphs' middle on centerY.
        mTemperatureVerticalOffset = (mTemperaturePaint.descent() + mTemperaturePaint.ascent()) / 2f;
        mNoPermissionIconWidth = DisplayUtil.getPixels(watchFace,
                R.dimen.runway_no_permission_icon_width);
        mNoPermissionIconHeight = DisplayUtil.getPixels(watchFace,
                R.dimen.runway_no_permission_icon_height);
        init(watchFace);
    }

    /**
     * Starts from the not-found icon so any code without a case keeps it; each listed code picks
     * its ambient drawable when isLowBitScreenBurn is true and its full drawable otherwise.
     */
    protected int getWeatherIconForCode(WeatherConditionCode weatherCode, Boolean isLowBitScreenBurn, Boolean isAtNight) {
        int resourceId = isLowBitScreenBurn ? R.drawable.runway_weather_icon_notfound_ambient : R.drawable.runway_weather_icon_notfound;
        switch (weatherCode) {
            case CLEAR_DAY:
                resourceId = isLowBitScreenBurn ? R.drawable.runway_weather_icon_sunny_ambient : R.drawable.runway_weather_icon_sunny;
                break;
            case CLEAR_NIGHT:
                resourceId = isLowBitScreenBurn ? R.drawable.runway_weather_icon_clear_night_ambient : R.drawable.runway_weather_icon_clear_night;
                break;
            case RAIN:
                resourceId = isLowBitScreenBurn ? R.drawable.runway_weather_icon_rain_ambient : R.drawable.runway_weather_icon_rain;
                break;
            case SNOW:
                resourceId = isLowBitScreenBurn ? R.drawable.runway_weather_icon_snow_ambient : R.drawable.runway_weather_icon_snow;
                break;
            case SLEET:
                resourceId = isLowBitScreenBurn ? R.drawable.runway_weather_icon_sleet_ambient : R.drawable.runway_weather_icon_sleet;
                break;
            case WIND:
                resourceId = isLowBitScreenBurn ? R.drawable.runway_weather_icon_windy_ambient : R.drawable.runway_weather_icon_windy;
                break;
            case FOG:
                resourceId = isLowBitScreenBurn ? R.drawable.runway_weather_icon_fog_ambient : R.drawable.runway_weather_icon_fog;
                break;
            case CLOUDY:
                resourceId = isLowBitScreenBurn ? R.drawable.runway_weather_icon_cloudy_ambient : R.drawable.runway_weather_icon_cloudy;
                break;
            case PARTLY_CLOUDY_DAY:
                resourceId = isLowBitScreenBurn ? R.drawable.runway_weather_icon_partly_cloudy_day_ambient : R.drawable.runway_weather_icon_partly_cloudy_day;
                break;
            case PARTLY_CLOUDY_NIGHT:
                resourceId = isLowBitScreenBurn ? R.drawable.runway_weather_icon_partly_cloudy_night_ambient : R.drawable.runway_weather_icon_partly_cloudy_night;
                break;
        }

        return resourceId;
    }

    protected WeatherData getLatestWeather() {
        return mLatestWeather;
    }

    protected void setLatestWeather(WeatherData latestWeather) {
        mLatestWeather = latestWeather;

    }

    /**
     * Scans all sections and keeps the last one whose isHourIncluded accepts the hour, so if two
     * match, the later in list order wins; returns null when none does.
     */
    private RunwayTimeSection getTimeSectionForHour(int hour) {
        RunwayTimeSection runwayTimeSection = null;
        for (RunwayTimeSection timeSection : mTimeSections) {
            if (timeSection.isHourIncluded(hour)) {
                runwayTimeSection = timeSection;
            }
        }
        return runwayTimeSection;
    }

    protected RunwayTimeSection getCurrentTimeSection() {
        // Can return null, as getTimeSectionForHour can.
        return getTimeSectionForHour(WatchTime.getCurrentTime().getTime().hour);
    }

    /**
     * Wraps from the last section to the first: with six sections, index 5 gives 6, which is reset
     * to 0. A section not in the list gives indexOf -1, so index 0 and the first section.
     */
    protected RunwayTimeSection getNextTimeSection(RunwayTimeSection runwayTimeSection) {
        int index = mTimeSections.indexOf(runwayTimeSection) + 1;

        if (index == mTimeSections.size()) {
            index = 0;
        }

        return mTimeSections.get(index);
    }

    /**
     * Requires both the stored weather and its current conditions, so data without current
     * conditions counts as unavailable.
     */
    protected boolean isWeatherAvailable() {
        return mLatestWeather != null && mLatestWeather.getCurrentConditions() != null;
    }

    public int getMeasurementUnits() {
        return mMeasurementUnits;
    }

    public void setMeasurementUnits(int measurementUnits) {
        mMeasurementUnits = measurementUnits;
    }

    /**
     * 0 until a configured value is set; WatchFaceRunway replaces it only when the configured
     * value differs.
     */
    private int mMeasurementUnits = 0;

    public boolean getHasPermission() {
        return mHasPermission;
    }

    public void setHasPermission(boolean hasPermission) {
        mHasPermission = hasPermission;
    }

    /**
     * Starts true, so the model reports permission until a denial is set.
     */
    private boolean mHasPermission = true;
}
