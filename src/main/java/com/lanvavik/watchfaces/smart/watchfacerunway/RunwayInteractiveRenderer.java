/*
 * Gives the Runway face its interactive look by overriding steps of the base renderer: a fixed
 * color scheme written into the model's shared paints, a shadow image over the top-left quarter,
 * and weather icons placed on the data circle. During a tap animation each icon slot cross-fades,
 * scaling the primary icon up from zero while the outgoing icon shrinks and fades. The ambient
 * renderer subclasses this class and reuses all of this drawing.
 */
package com.lanvavik.watchfaces.smart.watchfacerunway;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.lanvavik.clockwise.common.util.GeometryUtil;
import com.lanvavik.watchfaces.common.wearable.animation.WatchFaceTapAnimation;
import com.lanvavik.watchfaces.common.wearable.legacy.WatchFaceModel;
import com.lanvavik.watchfaces.smart.R;

public class RunwayInteractiveRenderer extends RunwayBaseRenderer {
    private static final String TAG = "RunwayInteractiveRenderer";

    private static final int PRIMARY_COLOR = 0xff093d5d;
    private static final int SECONDARY_COLOR = 0xff1697f2;
    private static final int TERTIARY_COLOR = 0xffffffff;

    private Bitmap mShadowBitmap;
    private RectF mShadowDestRect = new RectF();
    private Matrix mWeatherIconMatrix = new Matrix();

    @Override
    protected void updateColors(WatchFaceModel model) {
        // Any other model type throws ClassCastException. The colors are set on the model's
        // paints, so they stay in effect until another renderer overwrites them.
        RunwayWatchFaceModel watchFaceModel = (RunwayWatchFaceModel)model;

        watchFaceModel.getBackgroundFillPaint().setColor(PRIMARY_COLOR);
        watchFaceModel.getHourTextPaint().setColor(SECONDARY_COLOR);

        watchFaceModel.getHourCircleBackgroundPaint().setColor(PRIMARY_COLOR);
        watchFaceModel.getDataCircleBackgroundPaint().setColor(SECONDARY_COLOR);
        watchFaceModel.getDataSeparatorStrokePaint().setColor(PRIMARY_COLOR);

        watchFaceModel.getTimeTextPaint().setColor(TERTIARY_COLOR);
        watchFaceModel.getTimeCircleFillPaint().setColor(SECONDARY_COLOR);
        watchFaceModel.getTimeCircleStrokePaint().setColor(TERTIARY_COLOR);
        watchFaceModel.getTimeMarkerStrokePaint().setColor(TERTIARY_COLOR);
    }

    // the shadow bitmap is stretched to fill the top-left quarter of the face
    @Override
    protected void drawShadow(Canvas canvas, RunwayWatchFaceModel watchFaceModel) {
        Context context = watchFaceModel.getContext();
        Resources resources = context.getResources();

        // The bitmap is decoded and sized once, so the destination rectangle keeps the face size
        // seen on the first call. For example, a 320x320 face gives a rectangle from 0,0 to
        // 160,160.
        if (mShadowBitmap == null) {
            mShadowBitmap = BitmapFactory.decodeResource(resources, R.drawable.runway_shadow);
            mShadowDestRect.set(0, 0, watchFaceModel.getFaceWidth()/2.0f, watchFaceModel.getFaceHeight()/2.0f);
        }

        canvas.drawBitmap(mShadowBitmap, null, mShadowDestRect , watchFaceModel.getBitmapPaint());
    }

    /**
     * Not low-bit mode; the ambient subclass inherits this value.
     */
    @Override
    protected Boolean getIsLowBitScreenBurnMode() {
        return false;
    }

    /**
     * Draws the weather icon on the data circle at the given hour. While the tap animation runs,
     * the new icon scales/fades in and the previous icon scales/fades out.
     */
    @Override
    protected void drawWeatherIconAtHour(RunwayWatchFaceModel.WeatherBitmapSet weatherBitmapSet, Canvas canvas, RunwayWatchFaceModel watchFaceModel, int iconHour) {
        WatchFaceTapAnimation tapAnimation = watchFaceModel.getTapAnimation();

        // Draws only when the needed bitmaps exist. While animating, both the primary and the
        // outgoing bitmap must be non-null; otherwise only the primary is required.
        if ((!tapAnimation.updateAnimation() || weatherBitmapSet.getPrimaryBitmap() != null && weatherBitmapSet.getAnimatingOutBitmap() != null) &&
                (tapAnimation.updateAnimation() || weatherBitmapSet.getPrimaryBitmap() != null)) {

            float degrees = getContinuousDegreesByHour(iconHour);
            float radius = watchFaceModel.getDataCircleRadius();

            // pass center and radius in from model
            PointF numberTextPoint = GeometryUtil.getPointOnCircle(radius, degrees, watchFaceModel.getCenter());

            Bitmap weatherIconBitmap = weatherBitmapSet.getPrimaryBitmap();
            Bitmap animatingOutWeatherIconBitmap = weatherBitmapSet.getAnimatingOutBitmap();
            Paint bitmapPaint = watchFaceModel.getBitmapPaint();

            if (tapAnimation.updateAnimation()) {
                mWeatherIconMatrix.reset();
                float progress = tapAnimation.getAnimationProgress();
                float halfWidth = 0.5f * weatherIconBitmap.getWidth();
                float halfHeight = 0.5f * weatherIconBitmap.getHeight();

                // Scaling pivots on the bitmap center, and the translation then moves that center
                // onto the circle point. For example, a 40x40 icon at (100,50) is offset by
                // (80,30).
                mWeatherIconMatrix.setScale(progress, progress, halfWidth, halfHeight);
                mWeatherIconMatrix.postTranslate(numberTextPoint.x - halfWidth, numberTextPoint.y - halfHeight);
                // At progress 0.25 the primary icon is drawn at scale 0.25 with alpha 63, and the
                // outgoing one at scale 0.75 with alpha 191. Clamping keeps alpha within 0..255.
                bitmapPaint.setAlpha(Math.max(0, Math.min(255, (int)(progress * 255))));
                canvas.drawBitmap(weatherIconBitmap, mWeatherIconMatrix, bitmapPaint);

                halfWidth = 0.5f * animatingOutWeatherIconBitmap.getWidth();
                halfHeight = 0.5f * animatingOutWeatherIconBitmap.getHeight();
                mWeatherIconMatrix.reset();
                mWeatherIconMatrix.setScale(1-progress, 1-progress, halfWidth, halfHeight);
                mWeatherIconMatrix.postTranslate(numberTextPoint.x - halfWidth, numberTextPoint.y - halfHeight);
                bitmapPaint.setAlpha(Math.max(0, Math.min(255, (int)((1-progress) * 255))));
                canvas.drawBitmap(animatingOutWeatherIconBitmap, mWeatherIconMatrix, bitmapPaint);

                // The bitmap paint comes from the model and is shared, so full opacity is restored
                // for later bitmap draws.
                bitmapPaint.setAlpha(255);
            } else {
                mWeatherIconMatrix.reset();
                // When idle there is no scaling, only the translation that centers the icon on the
                // point.
                mWeatherIconMatrix.postTranslate(numberTextPoint.x - 0.5f * weatherIconBitmap.getWidth(), numberTextPoint.y - 0.5f * weatherIconBitmap.getHeight());
                canvas.drawBitmap(weatherIconBitmap, mWeatherIconMatrix, bitmapPaint);
            }
        }
    }
}
