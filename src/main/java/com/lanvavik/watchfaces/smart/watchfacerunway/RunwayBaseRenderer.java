/*
 * Draws a rotating-dial watch face. A fixed marker line points straight up from the center, while
 * the hour numbers, section separator lines and weather bitmaps all rotate by the current
 * continuous hour angle. beginUpdate is the refresh path: on hourly ticks it first advances the
 * model's time sections, and on hourly and minute ticks it rebuilds the weather bitmaps and stores
 * them in the model. drawWatchFace then paints every layer in a fixed order and reads back those
 * stored bitmaps. updateWeatherIcons and drawWeather both hold bitmapDrawLock, so a frame never
 * draws a set while it is being replaced. Subclasses supply the low-bit mode and may override the
 * shadow, icon drawing and no-permission icon hooks.
 */
package com.lanvavik.watchfaces.smart.watchfacerunway;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.text.format.Time;

import com.lanvavik.clockwise.common.util.GeometryUtil;
import com.lanvavik.watchfaces.common.wearable.legacy.UpdateRate;
import com.lanvavik.watchfaces.common.wearable.legacy.WatchFaceModel;
import com.lanvavik.watchfaces.common.wearable.legacy.WatchFaceRenderer;
import com.lanvavik.watchfaces.common.wearable.legacy.WatchTime;
import com.lanvavik.watchfaces.common.wearable.util.TextUtil;
import com.lanvavik.watchfaces.common.weather.WeatherConditionCode;
import com.lanvavik.watchfaces.common.weather.WeatherData;
import com.lanvavik.watchfaces.common.weather.WeatherDataPoint;
import com.wnafee.vector.compat.VectorDrawable;

import java.util.List;

/**
 * Runway watch face renderer.
 */
public abstract class RunwayBaseRenderer extends WatchFaceRenderer {
    /**
     * Scratch canvas that updateSplitBitmap re-targets with setBitmap to paint onto the current
     * section's bitmap, reused instead of being allocated on each update.
     */
    private Canvas mCurrentTimeSectionBitmapCanvas = new Canvas();
    /**
     * Scratch canvas that updateSplitBitmap re-targets at the fourth section's bitmap to clear its
     * right-hand part.
     */
    private Canvas mFourthTimeSectionBitmapCanvas = new Canvas();
    /**
     * Shared output point: updateWeatherIcons writes the current section icon's center into it,
     * and updateSplitBitmap then reads its x. Both run inside the same locked block, so that order
     * has to be kept.
     */
    private PointF mCurrentTimeSectionIconPosition = new PointF(0,0);
    /**
     * Built lazily by getIconClearPaint and null until first use.
     */
    private Paint mIconClearPaint = null;

    /**
     * Guards the model's weather bitmap sets and the two scratch canvases. It is held while
     * updateWeatherIcons rebuilds them and while drawWeather reads and draws them.
     */
    private final Object bitmapDrawLock = new Object();

    public RunwayBaseRenderer() {

    }


    /**
     * Returns a paint object for clearing portions of icon bitmaps where the time hand passes across. Useful for
     * providing contrast against the icons and text.
     */
    private Paint getIconClearPaint() {
        // Created once on first use; every later call returns the same instance.
        if (mIconClearPaint == null) {
            mIconClearPaint = new Paint();
            // CLEAR mode zeroes destination pixels whatever the source color, so any shape drawn
            // with this paint leaves that area fully transparent.
            mIconClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            mIconClearPaint.setColor(0x00000000);
        }

        return mIconClearPaint;
    }


    @Override
    public void beginUpdate(UpdateRate rate, WatchFaceModel watchFaceModel) {
        // The cast assumes the model is a RunwayWatchFaceModel; any other type throws
        // ClassCastException.
        RunwayWatchFaceModel model = (RunwayWatchFaceModel) watchFaceModel;

        switch (rate) {
            case HOUR:
                // Sections are advanced before the icons are rebuilt, so the bitmaps belong to the
                // new current section and the three after it.
                model.updateTimeSections();
                updateWeatherIcons(model, false);
                break;
            case MINUTE:
                // Minute ticks rebuild the bitmaps without advancing the sections. The split of
                // the current section icon depends on the continuous hour angle, which moves every
                // minute.
                updateWeatherIcons(model, false);
                break;
            // Any other rate leaves the stored bitmaps and sections as they are.
            default:
                break;
        }
    }

    @Override
    public void drawWatchFace(Canvas canvas, WatchFaceModel watchFaceModel) {
        // Colors are refreshed before any paint is read by the draw steps below.
        updateColors(watchFaceModel);

        RunwayWatchFaceModel model = (RunwayWatchFaceModel) watchFaceModel;
        // Layers are drawn in painter's order, so later ones cover earlier ones. The marker, time
        // circle and time label come last and sit on top of the weather bitmaps.
        drawBackground(canvas, model);
        drawHourCircle(canvas, model);
        drawHourLabels(canvas, model);
        drawDataCircle(canvas, model);
        drawDataSeparatorLines(canvas, model);
        drawWeather(canvas, model);
        drawShadow(canvas, model);
        drawTimeMarker(canvas, model);
        drawTimeCircle(canvas, model);
        drawTimeLabel(canvas, model);
    }

    private void drawBackground(Canvas canvas, RunwayWatchFaceModel model) {
        Paint paint = model.getBackgroundFillPaint();
        canvas.drawRect(model.getFaceRect(), paint);
    }

    private void drawHourCircle(Canvas canvas, RunwayWatchFaceModel model) {
        float radius = model.getHourCircleRadius();
        Paint paint = model.getHourCircleBackgroundPaint();
        canvas.drawCircle(model.getCenterX(), model.getCenterY(), radius, paint);
    }

    private void drawDataCircle(Canvas canvas, RunwayWatchFaceModel model) {
        float radius = model.getHourCircleRadius();
        float strokeRadius = model.getHourCircleStrokeWidth() / 2;
        // The data disc is inset from the hour circle radius by half the hour stroke width; for
        // example, radius 150 and stroke 20 give 140.
        float dataRadius = radius - strokeRadius;
        canvas.drawCircle(model.getCenterX(), model.getCenterY(), dataRadius, model.getDataCircleBackgroundPaint());
    }


    private void drawTimeMarker(Canvas canvas, RunwayWatchFaceModel model){
        Paint timeMarkerPaint = model.getTimeMarkerStrokePaint();

        // Draw the time hand from the center to the top of the screen.
        // Since our watch face will always be centered, we can cheat and just hard code the Y of the top.
        canvas.drawLine(model.getCenterX(),model.getCenterY(),model.getCenterX(),0, timeMarkerPaint);
    }

    private void drawTimeCircle(Canvas canvas, RunwayWatchFaceModel model){
        float timeCircleRadius = model.getTimeCircleRadius();
        Paint timeCircleFillPaint = model.getTimeCircleFillPaint();
        Paint timeCircleStrokePaint = model.getTimeCircleStrokePaint();

        // Fill first, then stroke at the same radius, so the outline is painted over the filled
        // disc.
        canvas.drawCircle(model.getCenterX(), model.getCenterY(), timeCircleRadius, timeCircleFillPaint);
        canvas.drawCircle(model.getCenterX(), model.getCenterY(), timeCircleRadius, timeCircleStrokePaint);
    }


    /**
     * Draws the numbers in their respective 12 hour positions around the face of the watch.
     */
    private void drawHourLabels(Canvas canvas, RunwayWatchFaceModel model) {
        Paint paint = model.getHourTextPaint();
        float hourRadius = model.getHourCircleRadius();
        float continuousHourDegrees = WatchTime.getCurrentTime().getHourDegreesContinuous();
        // Index 0 is shown as 12, so the labels run 12, 1, ..., 11.
        for (int i = 0; i < 12; i++) {

            int currentHour = i == 0 ? 12 : i;
            // The same formula as getContinuousDegreesByHour: label angle is hour/12 of a full
            // turn minus the continuous hour angle. With a continuous angle of 90, label 3 gets 0
            // and label 6 gets 90, so all labels turn together as time advances.
            float hourDegrees = ((float) currentHour / 12) * 360;
            hourDegrees -= continuousHourDegrees;

            PointF point = GeometryUtil.getPointOnCircle(hourRadius, hourDegrees, model.getCenter());
            String hourText = Integer.toString(currentHour);

            Rect bounds = new Rect();
            // Measures the text so that half its height can be used to center it vertically on the
            // circle point.
            paint.getTextBounds(hourText, 0, hourText.length(), bounds);

            canvas.save();
            // Rotating about the label's own point turns each number to match its angle; restore
            // undoes the rotation before the next label.
            canvas.rotate(hourDegrees, point.x, point.y);
            // drawText takes a baseline y, so adding half the measured height moves the text's
            // middle onto the point.
            canvas.drawText(hourText, point.x, point.y + (bounds.height() / 2.0f), paint);
            canvas.restore();
        }
    }

    private void drawTimeLabel(Canvas canvas, RunwayWatchFaceModel model) {
        Paint paint = model.getTimeTextPaint();
        float xPosition = model.getCenterX();
        float yPosition = model.getCenterY();

        // Builds an "hour:mm" label; the hour text comes from TextUtil using the 24-hour value and
        // the model's context.
        String hour = TextUtil.getFormattedHourText(model.getContext(), WatchTime.getCurrentTime().get24Hour());
        String minuteString = TextUtil.getTwoDigitNumber((int) WatchTime.getCurrentTime().getMinute());
        String labelText = hour + ":" + minuteString;

        Rect bounds = new Rect();
        paint.getTextBounds(labelText, 0, labelText.length(), bounds);
        // Text gets squished when placed against the hour line. Nudge it up a couple pixels
        canvas.drawText(labelText, xPosition, yPosition + (bounds.height() / 2.0f) - 2, paint);
    }

    private void drawDataSeparatorLines(Canvas canvas, RunwayWatchFaceModel model){
        // Separators are drawn at the begin hour of the current section and the two sections after
        // it, marking where those sections start.
        RunwayTimeSection timeSection1 = model.getCurrentTimeSection();
        int timeSection1HourIndex = timeSection1.getBeginHour();
        drawDataSeparatorLineForHour(canvas, model,timeSection1HourIndex);

        RunwayTimeSection timeSection2 = model.getNextTimeSection(timeSection1);
        int timeSection2HourIndex = timeSection2.getBeginHour();
        drawDataSeparatorLineForHour(canvas, model, timeSection2HourIndex);

        RunwayTimeSection timeSection3 = model.getNextTimeSection(timeSection2);
        int timeSection3HourIndex = timeSection3.getBeginHour();
        drawDataSeparatorLineForHour(canvas, model, timeSection3HourIndex);

    }

    /**
     * Shared angle formula for separators, icons and no-permission icons, so they stay aligned
     * with the rotating hour labels. For example, hour 9 with a continuous angle of 90 gives 270 -
     * 90 = 180. Hours 0 and 12 differ by a whole turn and so point the same way.
     */
    protected float getContinuousDegreesByHour(int hour){
        float degrees;
        float continuousHourDegrees = WatchTime.getCurrentTime().getHourDegreesContinuous();
        degrees = ((float) hour / 12) * 360;
        degrees -= continuousHourDegrees;
        return degrees;
    }

    private void drawDataSeparatorLineForHour(Canvas canvas, RunwayWatchFaceModel model, int hour){
        float degrees = getContinuousDegreesByHour(hour);
        float radius = model.getHourCircleRadius();
        float strokeRadius = (model.getHourCircleStrokeWidth() / 2);
        // Ends the line at the same radius as the data disc in drawDataCircle, so it stops at the
        // inner edge of the hour stroke.
        radius -= strokeRadius;

        PointF point = GeometryUtil.getPointOnCircle(radius, degrees, model.getCenter());

        Paint paint = model.getDataSeparatorStrokePaint();

        canvas.drawLine(model.getCenterX(), model.getCenterY(), point.x, point.y, paint);
    }

    protected void updateWeatherIcons(RunwayWatchFaceModel model, boolean shouldAnimate) {

        //Let's check to make sure we have permission to access location and that we have weather data to render
        if(!model.isWeatherAvailable() || !model.getHasPermission()){
            // The previously stored bitmap sets stay in the model untouched.
            return;
        }

        synchronized (bitmapDrawLock) {
                // Sections two and three are built first. The current section comes last because
                // its bitmaps may have section four's merged in.
                RunwayTimeSection timeSection1 = model.getCurrentTimeSection();
                RunwayTimeSection timeSection2 = model.getNextTimeSection(timeSection1);

                // Decoded immutable, since nothing is drawn onto section two's icon.
                Bitmap weatherSection2IconBitmap = getWeatherIconForWeatherSection(timeSection2, model);
                Bitmap weatherSection2TempBitmap = createTempBitmapForSection(timeSection2, model);
                Bitmap weatherSection2BitmapNew;
                Bitmap weatherSection2BitmapOld;
                // Both bitmaps are kept in the set. "New" is the kind that showTemp selects
                // (temperature when true, icon when false), and "old" is the other kind.
                if (model.getShowTemp()){
                    weatherSection2BitmapNew = weatherSection2TempBitmap;
                    weatherSection2BitmapOld = weatherSection2IconBitmap;
                }
                else{
                    weatherSection2BitmapNew = weatherSection2IconBitmap;
                    weatherSection2BitmapOld = weatherSection2TempBitmap;
                }
                model.setWeatherBitmapToSection(timeSection2, new RunwayWatchFaceModel.WeatherBitmapSet(weatherSection2BitmapOld, weatherSection2BitmapNew, model.getShowTemp()));


                RunwayTimeSection timeSection3 = model.getNextTimeSection(timeSection2);

                Bitmap weatherSection3TempBitmap = createTempBitmapForSection(timeSection3, model);
                Bitmap weatherSection3IconBitmap = getWeatherIconForWeatherSection(timeSection3, model);
                Bitmap weatherSection3BitmapNew;
                Bitmap weatherSection3BitmapOld;
                if (model.getShowTemp()){
                    weatherSection3BitmapNew = weatherSection3TempBitmap;
                    weatherSection3BitmapOld = weatherSection3IconBitmap;
                }
                else{
                    weatherSection3BitmapNew = weatherSection3IconBitmap;
                    weatherSection3BitmapOld = weatherSection3TempBitmap;
                }
                model.setWeatherBitmapToSection(timeSection3, new RunwayWatchFaceModel.WeatherBitmapSet(weatherSection3BitmapOld, weatherSection3BitmapNew, model.getShowTemp()));

                //Create the temp bitmap for Section1
                Bitmap weatherSection1TempBitmap = createTempBitmapForSection(timeSection1, model);
                //Then create the icon bitmap for Section1 - with a value of true to force it to be mutable
                Bitmap weatherSection1IconBitmap = getWeatherIconForWeatherSection(timeSection1, model, true);

                Bitmap weatherSection1BitmapNew;
                Bitmap weatherSection1BitmapOld;
                if (model.getShowTemp()){
                    weatherSection1BitmapNew = weatherSection1TempBitmap;
                    weatherSection1BitmapOld = weatherSection1IconBitmap;
                }
                else{
                    weatherSection1BitmapNew = weatherSection1IconBitmap;
                    weatherSection1BitmapOld = weatherSection1TempBitmap;
                }

                //Now let's figure out whether Section1's bitmaps have to be split with the fourth section
                PointF center = model.getCenter();

                // Places the current section icon's center on the data circle at the angle of its
                // weather-icon hour, writing into the shared point.
                GeometryUtil.updatePointOnCircle(mCurrentTimeSectionIconPosition, model.getDataCircleRadius(), getContinuousDegreesByHour(timeSection1.getWeatherIconHour()), center);

                // Screen y grows downward, so this is true when the icon sits in the upper half,
                // where the marker line runs from the center to the top. Each bitmap is merged
                // with section four's bitmap of the same kind: new uses showTemp and old uses its
                // negation.
                if(mCurrentTimeSectionIconPosition.y < center.y){
                    weatherSection1BitmapNew = updateSplitBitmap(model, weatherSection1BitmapNew, model.getNextTimeSection(timeSection3), model.getShowTemp());
                    weatherSection1BitmapOld = updateSplitBitmap(model, weatherSection1BitmapOld, model.getNextTimeSection(timeSection3), !model.getShowTemp());
                }

                // Stores the set, which may now contain merged or replaced bitmaps.
                model.setWeatherBitmapToSection(timeSection1, new RunwayWatchFaceModel.WeatherBitmapSet(weatherSection1BitmapOld, weatherSection1BitmapNew, model.getShowTemp()));
        }
    }

    private Bitmap updateSplitBitmap(RunwayWatchFaceModel model, Bitmap weatherSection1Bitmap, RunwayTimeSection timeSection4, boolean showTemp){

        float centerX = model.getCenter().x;
        float currentSectionBitmapWidth = weatherSection1Bitmap.getWidth();
        // Left edge of the bitmap when it is centered on the icon x. The offset is how far the
        // center line lies inside that edge. For example, center x 160, icon x 150 and width 40
        // give a left edge of 130 and an offset of 30.
        float currentSectionBitmapInitialStartX = mCurrentTimeSectionIconPosition.x - (0.5f*currentSectionBitmapWidth);
        float currentSectionBitmapOffsetFromCenterX = centerX - currentSectionBitmapInitialStartX;

        //Check to see if the x position of the bitmap left is to the left of center
        if (currentSectionBitmapOffsetFromCenterX > 0){
            //Then get the fourth time section bitmap
            Bitmap weatherSection4Bitmap;

            if (showTemp){
                // Built fresh and of the same kind as the bitmap being split. Icons are decoded
                // mutable so that their right-hand part can be cleared.
                weatherSection4Bitmap = createTempBitmapForSection(timeSection4, model);
            }
            else {
                weatherSection4Bitmap = getWeatherIconForWeatherSection(timeSection4, model, true);
            }

            //And only continue if the center line lies within the current section bitmap
            if (currentSectionBitmapOffsetFromCenterX < currentSectionBitmapWidth) {

                //current Section bitmap
                mCurrentTimeSectionBitmapCanvas.setBitmap(weatherSection1Bitmap);
                //Clear the part of the mutable current section bitmap left of the center line
                mCurrentTimeSectionBitmapCanvas.drawRect(0, 0, currentSectionBitmapOffsetFromCenterX, weatherSection1Bitmap.getHeight(), getIconClearPaint());

                //Only if the fourth time section bitmap is wider than the offset then continue
                if (currentSectionBitmapOffsetFromCenterX < weatherSection4Bitmap.getWidth()) {
                    mFourthTimeSectionBitmapCanvas.setBitmap(weatherSection4Bitmap);
                    //Clear the part of the mutable fourth section bitmap right of the center line
                    mFourthTimeSectionBitmapCanvas.drawRect(currentSectionBitmapOffsetFromCenterX, 0, weatherSection4Bitmap.getWidth(), weatherSection4Bitmap.getHeight(), getIconClearPaint());
                }

                //And draw the half of the fourth section bitmap over the half of the the current section bitmap now.
                mCurrentTimeSectionBitmapCanvas.drawBitmap(weatherSection4Bitmap, 0, 0, model.getBitmapPaint());
            }
            else{
                // The offset is at least the width, so the whole bitmap lies left of the line and
                // section four's bitmap replaces it outright.
                return weatherSection4Bitmap;
            }
        }
        // The same object that was passed in, modified in place when it was split.
        return weatherSection1Bitmap;
    }

    private Bitmap createTempBitmapForSection(RunwayTimeSection timeSection, RunwayWatchFaceModel model) {
        Bitmap bm = null;
        // Sections are recomputed here so the argument can be matched by identity (==) against the
        // current and fourth sections.
        RunwayTimeSection currentSection = model.getCurrentTimeSection();
        RunwayTimeSection nextSection = model.getNextTimeSection(currentSection);
        RunwayTimeSection thirdSection = model.getNextTimeSection(nextSection);
        RunwayTimeSection fourthSection = model.getNextTimeSection(thirdSection);

        //We don't want to create a single text bitmap for temperature for sections 1 and 4. Because both sections contain the current
        //time we want to make sure that they have the same size text bitmap. Otherwise, their centers will be off and we'll get
        //hour text labels showing through.
        if (timeSection == currentSection || timeSection == fourthSection) {
            int width, height;
            
            //First get temperature bounds for section 1
            String currentTemperatureString = getTempForWeatherSection(currentSection, model);
            Rect currentTemperatureBounds = new Rect();
            model.getTemperaturePaint().getTextBounds(currentTemperatureString, 0, currentTemperatureString.length(), currentTemperatureBounds);

            //Second get temperature bounds for section 4
            String fourthTemperatureString = getTempForWeatherSection(fourthSection, model);
            Rect fourthTemperatureBounds = new Rect();
            model.getTemperaturePaint().getTextBounds(fourthTemperatureString, 0, fourthTemperatureString.length(), fourthTemperatureBounds);
            
            //then get the max width and height values of the two bounds
            width = Math.max(currentTemperatureBounds.width(), fourthTemperatureBounds.width());
            // For example, bounds of 50x30 for section one and 34x30 for section four give a 50x30
            // bitmap for both.
            height = Math.max(currentTemperatureBounds.height(), fourthTemperatureBounds.height());


            bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bm);

            //And draw the temperature text for the specific bitmap based on whichever of section 1 or 4 we are trying to create
            if (timeSection == currentSection) {
                // x is half the bitmap width; y is half the height lifted by the model's vertical
                // offset. The same placement is used for section four and the other sections.
                c.drawText(currentTemperatureString, (bm.getWidth() / 2), (bm.getHeight() / 2) - model.getTemperatureVerticalOffset(), model.getTemperaturePaint());
            } else {
                c.drawText(fourthTemperatureString, (bm.getWidth() / 2), (bm.getHeight() / 2) - model.getTemperatureVerticalOffset(), model.getTemperaturePaint());
            }
        } else {
            String temperatureString = getTempForWeatherSection(timeSection, model);
            Rect bounds = new Rect();
            model.getTemperaturePaint().getTextBounds(temperatureString, 0, temperatureString.length(), bounds);

            // Bitmap.createBitmap rejects a zero width or height, so this branch relies on
            // non-empty temperature text.
            bm = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bm);
            c.drawText(temperatureString, (bm.getWidth() / 2), (bm.getHeight() / 2) - model.getTemperatureVerticalOffset(), model.getTemperaturePaint());
        }

        return bm;
    }

    private String getTempForWeatherSection(RunwayTimeSection timeSection, RunwayWatchFaceModel model) {
        // The empty string is returned when there is no weather, no current conditions, or no
        // forecast point.
        String tempText = "";
        WeatherData weatherData = model.getLatestWeather();
        if (weatherData == null) {
            return tempText;
        }
        int temp;
        // The current section shows current conditions; every other section uses the forecast
        // point nearest its icon time.
        if (timeSection == model.getCurrentTimeSection()) {
            WeatherDataPoint currentData = weatherData.getCurrentConditions();
            if (currentData == null) {
                return tempText;
            }
            // The value is rounded to an int before any unit conversion.
            temp = (int) Math.round(currentData.getTemperature());
        } else {
            WeatherDataPoint closestItem = getClosestForecastItemForSection(timeSection, model);
            if (closestItem == null) {
                return tempText;
            }
            temp = (int) Math.round(closestItem.getTemperature());
        }
        // Measurement units value 1: convert Fahrenheit to Celsius
        if (model.getMeasurementUnits() == 1) {
            // (temp - 32) * 5 is computed in int, then divided as float and rounded. For example,
            // 72 gives 200/9 = 22.2, which rounds to 22.
            temp = Math.round((temp - 32) * 5 / 9f);
        }
        // Appends a degree sign; String.format uses the default locale for the digits.
        tempText = String.format("%d\u00b0", temp);
        return tempText;
    }

    /**
     * Draws the weather icons if a forecast is available.
     */
    private void drawWeather(Canvas canvas, RunwayWatchFaceModel model) {
        //Check to see if we don't have permission to access location and if we don't then draw the no permission icon position
        if (!model.getHasPermission()) {
            // The no-permission icons are drawn under the same lock as the weather bitmaps.
            synchronized (bitmapDrawLock) {
                drawNoPermissionIcon(canvas, model);
            }
            return;
        }
        if (!model.isWeatherAvailable()) {
            return;
        }

        synchronized (bitmapDrawLock) {
            //Grab Section1 and draw its icon Bitmap
            RunwayTimeSection timeSection2 = model.getCurrentTimeSection();
            int timeSection2WeatherIconHour = timeSection2.getWeatherIconHour();
            drawWeatherIconAtHour(model.getWeatherSectionBitmap(timeSection2), canvas, model, timeSection2WeatherIconHour);

            //Go to the next section (timeSection3) grab its icon Bitmap and draw to the canvas at timeSection3WeatherIconHour hour
            RunwayTimeSection timeSection3 = model.getNextTimeSection(timeSection2);
            int timeSection3WeatherIconHour = timeSection3.getWeatherIconHour();
            drawWeatherIconAtHour(model.getWeatherSectionBitmap(timeSection3), canvas, model, timeSection3WeatherIconHour);

            //Go to the next section (timeSection4) grab its icon Bitmap and draw to the canvas at timeSection4WeatherIconHour hour
            RunwayTimeSection timeSection4 = model.getNextTimeSection(timeSection3);
            int timeSection4WeatherIconHour = timeSection4.getWeatherIconHour();
            drawWeatherIconAtHour(model.getWeatherSectionBitmap(timeSection4), canvas, model, timeSection4WeatherIconHour);
        }
    }

    private void drawNoPermissionIcon(Canvas canvas, RunwayWatchFaceModel model) {
        VectorDrawable icon = getIcon(model);
        RunwayTimeSection currentSection = model.getCurrentTimeSection();

        // Draws at the same three positions as the weather bitmaps: the current section's icon
        // hour and those of the next two sections.
        for (int i = 0; i < 3; i++) {

                int sectionWeatherIconHour = currentSection.getWeatherIconHour();

                float degrees = getContinuousDegreesByHour(sectionWeatherIconHour);
                float radius = model.getDataCircleRadius();

                PointF point = GeometryUtil.getPointOnCircle(radius, degrees, model.getCenter());
                // Offsets by half the drawable's bounds so its center falls on the circle point;
                // the canvas translation moves the drawable there.
                float xLocation = point.x - (icon.getBounds().width() * 0.5f);
                float yLocation = point.y - (icon.getBounds().height() * 0.5f);

            canvas.save();
            canvas.translate(xLocation, yLocation);
            icon.draw(canvas);
            canvas.restore();

                // Steps to the next section for the following pass of the loop.
                currentSection = model.getNextTimeSection(currentSection);
            }
    }

    protected VectorDrawable getIcon(RunwayWatchFaceModel model) {
        // Hook that subclasses may override to supply a different no-permission icon.
        return model.getNoPermissionIcon();
    }

    /**
     * Empty hook that subclasses may override; it is drawn after the weather and before the marker
     * and time circle.
     */
    protected void drawShadow(Canvas canvas, RunwayWatchFaceModel model){

    }

    protected void drawWeatherIconAtHour(RunwayWatchFaceModel.WeatherBitmapSet bitmapSet, Canvas canvas, RunwayWatchFaceModel model, int hour) {

        // Only the set's icon bitmap is drawn; a null one draws nothing for that section.
        if (bitmapSet.getIconBitmap() != null) {

            float degrees = getContinuousDegreesByHour(hour);
            float radius = model.getDataCircleRadius();

            PointF point = GeometryUtil.getPointOnCircle(radius, degrees, model.getCenter());
            Bitmap b = bitmapSet.getIconBitmap();
            Paint p = model.getBitmapPaint();

            // Half-size offsets center the bitmap on the point of the data circle at the hour's
            // angle.
            float xLocation = (b.getWidth() / 2.0f);
            float yLocation = (b.getHeight() / 2.0f);
            canvas.drawBitmap(b, point.x - xLocation, point.y - yLocation, p);
        }
    }

    private WeatherDataPoint getClosestForecastItemForSection(RunwayTimeSection timeSection, RunwayWatchFaceModel model) {
        WeatherDataPoint closestDataPoint = null;
        WeatherData weatherData = model.getLatestWeather();
        // An empty forecast list leaves the result null.
        List<WeatherDataPoint> forecastDataPoints = weatherData.getForecastDataPoints();
        for(WeatherDataPoint dataPoint : forecastDataPoints){
            if (closestDataPoint == null){
                // The first point is taken as the starting best match without comparison.
                closestDataPoint = dataPoint;
                continue;
            }

            // Convert current time from the time section to long
            Time currentIconTime = timeSection.getWeatherIconTime();
            // toMillis(false) tells Time not to ignore its daylight-saving field when converting.
            long currentIconTimeLong = currentIconTime.toMillis(false);

            //Convert 2 forecast items to long
            long previousForecastItemTime = closestDataPoint.getTimeMillis();
            long forecastItemTime = dataPoint .getTimeMillis();

            //Calculate 2 differences in milliseconds
            long previousDifferenceInMilliseconds  = Math.abs(currentIconTimeLong - previousForecastItemTime);
            long differenceInMilliseconds  = Math.abs(currentIconTimeLong - forecastItemTime);

            //If the second difference is less than previous one, then replace previous  forecast item with the 2-nd one
            if (differenceInMilliseconds < previousDifferenceInMilliseconds){
                closestDataPoint = dataPoint;
            }
        }
        return closestDataPoint;
    }

    /**
     * Subclasses report low-bit mode, and the value is passed into every icon lookup.
     */
    abstract protected Boolean getIsLowBitScreenBurnMode();

    private Bitmap getWeatherIconForWeatherSection(RunwayTimeSection timeSection, RunwayWatchFaceModel model) {
        // Decoded immutable, for bitmaps that are only drawn and never painted onto.
        return getWeatherIconForWeatherSection(timeSection, model, false);
    }

    private Bitmap getWeatherIconForWeatherSection(RunwayTimeSection timeSection, RunwayWatchFaceModel model, boolean mutable) {
        Context context = model.getContext();
        Resources res = context.getResources();
        int drawId;
        RunwayTimeSection timeSection1 = model.getCurrentTimeSection();
        RunwayTimeSection timeSection2 = model.getNextTimeSection(timeSection1);
        RunwayTimeSection timeSection3 = model.getNextTimeSection(timeSection2);
        RunwayTimeSection timeSection4 = model.getNextTimeSection(timeSection3);

        Boolean lowBit = getIsLowBitScreenBurnMode();
        long weatherLastSunriseDate = model.getLatestWeather().getSunriseTime();
        long weatherLastSunsetDate = model.getLatestWeather().getSunsetTime();
        WeatherData weatherData = model.getLatestWeather();

        // The section is matched by identity. The current section uses current conditions,
        // sections two to four use their nearest forecast point, and any other section gets the
        // UNKNOWN code shown as day.
        if (timeSection == timeSection1) {
            WeatherDataPoint currentData = weatherData.getCurrentConditions();
            // Night is judged against the single sunrise and sunset pair from the latest weather,
            // for every section.
            Boolean isAtNight = getIsAtNight(currentData.getTime(), weatherLastSunriseDate, weatherLastSunsetDate);
            drawId = model.getWeatherIconForCode(currentData.getWeatherConditionCode(), lowBit, isAtNight);
        }
        else if(timeSection == timeSection2) {
            WeatherDataPoint forecastItem = getClosestForecastItemForSection(timeSection2,model);
            long weatherDate = forecastItem.getTime();
            Boolean isAtNight = getIsAtNight(weatherDate, weatherLastSunriseDate, weatherLastSunsetDate);
            drawId = model.getWeatherIconForCode(forecastItem.getWeatherConditionCode(), lowBit, isAtNight);
        }
        else if(timeSection == timeSection3) {
            WeatherDataPoint forecastItem = getClosestForecastItemForSection(timeSection3,model);
            long weatherDate = forecastItem.getTime();
            Boolean isAtNight = getIsAtNight(weatherDate, weatherLastSunriseDate, weatherLastSunsetDate);
            drawId = model.getWeatherIconForCode(forecastItem.getWeatherConditionCode(), lowBit, isAtNight);
        }
        else if(timeSection == timeSection4) {
            WeatherDataPoint forecastItem = getClosestForecastItemForSection(timeSection4,model);
            long weatherDate = forecastItem.getTime();
            Boolean isAtNight = getIsAtNight(weatherDate, weatherLastSunriseDate, weatherLastSunsetDate);
            drawId = model.getWeatherIconForCode(forecastItem.getWeatherConditionCode(), lowBit, isAtNight);
        }
        else{
            drawId =  model.getWeatherIconForCode(WeatherConditionCode.UNKNOWN, lowBit, false);
        }

        Bitmap identifierBitmap;
        if (mutable){
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inMutable makes the decoded bitmap writable, so updateSplitBitmap can clear and draw
            // on it through a Canvas.
            options.inMutable = true;
            identifierBitmap = BitmapFactory.decodeResource(res, drawId, options);
        }
        else{
            identifierBitmap = BitmapFactory.decodeResource(res, drawId);
        }

        return identifierBitmap;
    }

    private Boolean getIsAtNight(long date, long sunrise, long sunset) {
        // Only times strictly between sunrise and sunset count as day, so equality counts as
        // night. With sunrise 6:00 and sunset 20:00, 12:00 is day, while 6:00 and 21:00 are night.
        if((date > sunrise) && (date < sunset)) {
            return false;
        }
        else {
            return true;
        }
    }
}
