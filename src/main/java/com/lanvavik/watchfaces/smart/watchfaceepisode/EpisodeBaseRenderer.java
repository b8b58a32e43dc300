/*
 * Holds the drawing shared by the Episode renderers. drawWatchFace first calls the subclass's
 * updateColors to prepare the model's paints, then fills the face rectangle and draws time and
 * weather text. Subclasses call it through super and may paint a no-permission icon afterwards.
 * Layout depends on two model flags. Without permission the time is vertically centered and no
 * weather is drawn. With permission, round faces stack the weather words around the center, while
 * other faces anchor the time to the right margin and stack the weather from the bottom. The
 * model's Rect objects serve as reused scratch space for every text measurement.
 */
package com.lanvavik.watchfaces.smart.watchfaceepisode;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.lanvavik.watchfaces.common.wearable.legacy.WatchFaceModel;
import com.lanvavik.watchfaces.common.wearable.legacy.WatchFaceRenderer;
import com.lanvavik.watchfaces.common.wearable.legacy.WatchTime;
import com.lanvavik.watchfaces.common.wearable.util.TextUtil;
import com.lanvavik.watchfaces.common.weather.WeatherData;
import com.lanvavik.watchfaces.common.weather.WeatherDataPoint;
import com.wnafee.vector.compat.VectorDrawable;

public class EpisodeBaseRenderer extends WatchFaceRenderer {

    @Override
    public void drawWatchFace(Canvas canvas, WatchFaceModel watchFaceModel) {
        // Must come first, because every draw call below reads the paints this prepares.
        updateColors(watchFaceModel);

        EpisodeWatchFaceModel model = (EpisodeWatchFaceModel) watchFaceModel;

        canvas.drawRect(model.getFaceRect(), model.getFacePaint());

        drawTimeText(model, canvas, model.getTimeTextPaint());
        drawWeatherText(model, canvas, model.getWeatherTextPaint());
    }

    protected void drawTimeText(EpisodeWatchFaceModel model, Canvas canvas, Paint timeTextPaint) {
        String timeText = TextUtil.getFormattedHourText(model.getContext(),WatchTime.getCurrentTime().get24Hour());
        timeText += ":";
        timeText += TextUtil.getTwoDigitNumber((int) WatchTime.getCurrentTime().getMinute());

        // Bounds go into the model's shared rect; only their height is used below, to place the
        // baseline.
        timeTextPaint.getTextBounds(timeText,0, timeText.length(),model.getTimeTextBounds());

        // drawText takes a baseline, so adding half the text height puts the glyphs' middle near
        // the center: centerY 160 and height 40 give baseline 180.
        if (!model.getHasPermission()) {
            //center
            canvas.drawText(timeText, model.getCenterX(), model.getCenterY() + model.getTimeTextBounds().height()/2, timeTextPaint);
        } else if (model.isRound()) {
            // Baseline is the top margin plus the text height, so the top of the glyphs sits near
            // the margin.
            canvas.drawText(timeText, model.getCenterX(), model.getTimeTextTopMargin() + model.getTimeTextBounds().height(), timeTextPaint);
        } else {
            // The x position is measured inward from the face's right edge by the right margin.
            canvas.drawText(timeText, model.getFaceWidth() - model.getTimeTextRightMargin(), model.getTimeTextTopMargin() + model.getTimeTextBounds().height(), timeTextPaint);
        }
    }

    protected void drawWeatherText(EpisodeWatchFaceModel model, Canvas canvas, Paint weatherTextPaint) {

        // Weather is drawn only with permission and when current conditions exist; otherwise the
        // face shows just the time.
        if (model.getHasPermission()) {
            WeatherData latestData = model.getLatestWeatherData();

            if (latestData != null && latestData.getCurrentConditions() != null) {

                WeatherDataPoint currentConditions = latestData.getCurrentConditions();

                // Restores the model's text sizes before this frame's fitting calls below.
                model.resetWeatherTextSize();

                String nowText = model.getWeatherTextForCode(currentConditions.getWeatherConditionCode());
                String thenText = model.getThenText();

                // With no different event found, the future word repeats the current one.
                WeatherDataPoint nextDifferentWeatherDataPoint = model.getFirstDifferentWeatherEvent(latestData);
                String futureText = nowText;
                if (nextDifferentWeatherDataPoint != null) {
                    futureText = model.getWeatherTextForCode(nextDifferentWeatherDataPoint.getWeatherConditionCode());
                }

                // Lowercasing happens before measuring, so the heights below match the strings
                // actually drawn.
                nowText = nowText.toLowerCase();
                thenText = thenText.toLowerCase();
                futureText = futureText.toLowerCase();

                float nowTextHeight,thenTextHeight,futureTextHeight;
                // All three measurements share one Rect, so each height must be copied out before
                // the next call overwrites it; the middle word is measured with its own paint.
                weatherTextPaint.getTextBounds(nowText,0,nowText.length(),model.getWeatherTextBounds());
                nowTextHeight = model.getWeatherTextBounds().height();
                model.getWeatherThenTextPaint().getTextBounds(thenText, 0, thenText.length(), model.getWeatherTextBounds());
                thenTextHeight = model.getWeatherTextBounds().height();
                weatherTextPaint.getTextBounds(futureText, 0, futureText.length(), model.getWeatherTextBounds());
                futureTextHeight = model.getWeatherTextBounds().height();

                // Round layout: the middle word is centered on the face center, with the current
                // word above it and the future word below.
                if (model.isRound()) {

                    // currentY is the distance from the center to the top of the current word, and
                    // xDiff is half the circle's chord at that distance: radius 160 and distance
                    // 96 give sqrt(25600 − 9216) = 128, a width limit of 256.
                    float currentY = nowTextHeight + model.getWeatherTextWordMargin() + thenTextHeight/2f;
                    float xDiff = (float) Math.sqrt(Math.pow(model.getFaceRadius(),2) - Math.pow(currentY,2));

                    // The middle word sits on the center line, so it is limited only by the face
                    // width less both left margins.
                    TextUtil.fitPaintTextSizeToText(model.getWeatherThenTextPaint(), thenText, model.getWeatherTextBounds(), model.getFaceWidth() - (model.getWeatherTextLeftMargin() * 2));
                    canvas.drawText(thenText, model.getCenterX(), model.getCenterY() + thenTextHeight/2f, model.getWeatherThenTextPaint());

                    TextUtil.fitPaintTextSizeToText(weatherTextPaint, nowText, model.getWeatherTextBounds(), (xDiff*2f));
                    currentY = model.getCenterY() - thenTextHeight/2f - model.getWeatherTextWordMargin();
                    canvas.drawText(nowText, model.getCenterX(), currentY, weatherTextPaint);

                    TextUtil.fitPaintTextSizeToText(weatherTextPaint, futureText, model.getWeatherTextBounds(), (xDiff*2f));
                    // Mirrors the current word: the baseline lies below the middle word by the
                    // margin plus the future word's own height.
                    canvas.drawText(futureText, model.getCenterX(), model.getCenterY() + thenTextHeight/2f + model.getWeatherTextWordMargin() + futureTextHeight, weatherTextPaint);

                } else {

                    // Stacks upward from the bottom margin, each step rising by the word margin
                    // plus the height of the line just drawn. Face height 320, bottom margin 20,
                    // word margin 8 and future height 30 give baselines 300, then 262.
                    float currentY = model.getFaceHeight() - model.getWeatherTextBottomMargin();
                    TextUtil.fitPaintTextSizeToText(weatherTextPaint, futureText, model.getWeatherTextBounds(), model.getFaceWidth() - (model.getWeatherTextLeftMargin() * 2));
                    canvas.drawText(futureText, model.getWeatherTextLeftMargin(), currentY, weatherTextPaint);
                    currentY -= (model.getWeatherTextWordMargin() + futureTextHeight);
                    TextUtil.fitPaintTextSizeToText(model.getWeatherThenTextPaint(), thenText, model.getWeatherTextBounds(), model.getFaceWidth() - (model.getWeatherTextLeftMargin() * 2));
                    canvas.drawText(thenText, model.getWeatherTextLeftMargin(), currentY, model.getWeatherThenTextPaint());
                    currentY -= (model.getWeatherTextWordMargin() + thenTextHeight);
                    TextUtil.fitPaintTextSizeToText(weatherTextPaint, nowText, model.getWeatherTextBounds(), model.getFaceWidth() - (model.getWeatherTextLeftMargin() * 2));
                    canvas.drawText(nowText, model.getWeatherTextLeftMargin(), currentY, weatherTextPaint);

                }

            }
        }
    }

    /**
     * Centers the icon horizontally and puts its middle an offset above the face center; centerX
     * 160 and width 48 give x 136.
     */
    protected void drawNoPermissionIcon(EpisodeWatchFaceModel model, Canvas canvas, VectorDrawable icon) {
        float x = model.getCenterX() - (icon.getBounds().width() * 0.5f);
        float y = model.getCenterY() - model.getNoPermissionIconVerticalOffset() - (icon.getBounds().height() * 0.5f);
        // The save/restore pair keeps the translation from shifting anything drawn later on this
        // canvas.
        canvas.save();
        canvas.translate(x, y);
        icon.draw(canvas);
        canvas.restore();
    }

}
