/*
 * Draws the interactive face: background, calendar event shapes filled with a sweep gradient that
 * rotates with the hour, hour and minute hands, center dot and second hand, followed by the tap
 * ripple and a no-permission icon when access is missing. init builds one gradient per theme
 * around the model's center, and updateColors later picks one through updateThemeProperties, which
 * drawCurrentState needs before it can rotate it. Both drawing the current state and refreshing
 * the animation bitmap hold the animation's bitmap lock.
 */
package com.lanvavik.watchfaces.smart.watchfacealbumen;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.SweepGradient;

import com.lanvavik.clockwise.common.util.GeometryUtil;
import com.lanvavik.watchfaces.common.wearable.animation.WatchFaceTapRippleAnimation;
import com.lanvavik.watchfaces.common.wearable.legacy.WatchFaceModel;
import com.lanvavik.watchfaces.common.wearable.legacy.WatchTime;

public class AlbumenInteractiveRenderer extends AlbumenBaseRenderer {
  /**
   * Gradient picked for the current theme by updateThemeProperties; it is null until updateColors
   * has run, and drawCurrentState dereferences it.
   */
  private SweepGradient mCurrentSweepGradient;

  private int mInteractiveFaceColorLight = Color.rgb(250, 250, 250);
  private int mInteractiveFaceColorDark = Color.rgb(0, 0, 0);
  private int mInteractiveHandColorLight = Color.rgb(33, 33, 33);
  private int mInteractiveHandColorDark = Color.rgb(255, 255, 255);
  private int mAlbumenColor1Light = Color.rgb(233, 30, 99);
  private int mAlbumenColor2Light = Color.rgb(0, 188, 212);
  private int mAlbumenColor1Dark = Color.rgb(100, 255, 218);
  private int mAlbumenColor2Dark = Color.rgb(103, 58, 183);

  private SweepGradient mSweepGradientLight;
  private SweepGradient mSweepGradientDark;

  @Override
  public void init(WatchFaceModel watchFaceModel) {
    // Positions 0 and 1 spread the two colors over the full sweep, so the color blends from the
    // first to the second once around the center.
    mSweepGradientLight = new SweepGradient(watchFaceModel.getCenterX(), watchFaceModel.getCenterY(),
        new int[]{mAlbumenColor1Light, mAlbumenColor2Light},
        new float[]{0, 1});

    mSweepGradientDark = new SweepGradient(watchFaceModel.getCenterX(), watchFaceModel.getCenterY(),
            new int[]{mAlbumenColor1Dark, mAlbumenColor2Dark},
            new float[]{0, 1});
  }

  @Override
  public void drawWatchFace(Canvas canvas, WatchFaceModel watchFaceModel) {
    AlbumenWatchFaceModel model = (AlbumenWatchFaceModel) watchFaceModel;
      synchronized (model.getWatchFaceAnimation().ANIMATION_BITMAP_LOCK) {
          drawCurrentState(canvas, model);
      }

      WatchFaceTapRippleAnimation animation = model.getWatchFaceAnimation();
      animation.drawRipple(canvas,
                           model.getFaceRadius(),
                           model.getCenterX(),
                           model.getCenterY(),
                           animation.getLastTapLocation().x,
                           animation.getLastTapLocation().y);

      if (!model.hasPermission()) {
          drawNoPermissionIcon(model, canvas, model.getNoPermissionIcon());
      }
  }

  private void drawCurrentState(Canvas canvas, AlbumenWatchFaceModel model) {
      // The local matrix is reset and then rotated about the face center by the continuous hour
      // angle less 90 degrees, so the gradient turns with the hour hand and completes one turn
      // every 12 hours.
      Matrix m = new Matrix();
      mCurrentSweepGradient.getLocalMatrix(m);
      m.reset();
      m.postRotate(WatchTime.getCurrentTime().getHourDegreesContinuous() - 90, model.getCenterX(), model.getCenterY());
      mCurrentSweepGradient.setLocalMatrix(m);

      drawBackground(canvas, model);
      drawAlbumen(canvas, model);
      drawHourMinuteHands(canvas, model);
      drawCenterDot(canvas, model);
      // The second hand appears only in this renderer, and it is drawn under the same lock as the
      // rest of the state.
      float secondDegrees = WatchTime.getCurrentTime().getSecondDegreesContinuous();
      PointF secondHandEndPoint = GeometryUtil.getPointOnCircle(model.getSecondHandLength(), secondDegrees, model.getCenter());
      canvas.drawLine(model.getCenterX(), model.getCenterY(), secondHandEndPoint.x, secondHandEndPoint.y, model.getSecondHandPaint());
  }

  @Override
  protected void updateColors(WatchFaceModel watchFaceModel) {
      AlbumenWatchFaceModel model = (AlbumenWatchFaceModel) watchFaceModel;

      synchronized (model.getWatchFaceAnimation().ANIMATION_BITMAP_LOCK) {
          // The animation bitmap is redrawn only when it is flagged invalid, and it is cleared
          // with CLEAR mode first so the new snapshot is not layered over old pixels.
          if (model.getWatchFaceAnimation().isAnimationBitmapInvalid()) {
              model.getWatchFaceAnimation().setIsAnimationBitmapInvalid(false);

              model.getWatchFaceAnimation()
                      .getAnimationBitmapCanvas()
                      .drawColor(Color.WHITE, PorterDuff.Mode.CLEAR);
              drawCurrentState(model.getWatchFaceAnimation().getAnimationBitmapCanvas(), model);
          }
      }

      updateThemeProperties(model);
  }

  private void updateThemeProperties(AlbumenWatchFaceModel model) {
      model.getHandDotPaint().setStyle(Paint.Style.FILL);

      // The dark theme gives white hands on black, and the light theme gives dark gray hands on
      // near-white; each theme also gets its matching gradient and icon.
      if (model.getDarkTheme()) {
          model.getHandDotPaint()
                  .setColor(mInteractiveHandColorDark);
          model.getHourMinuteHandPaint()
                  .setColor(mInteractiveHandColorDark);
          model.getSecondHandPaint()
                  .setColor(mInteractiveHandColorDark);

          model.getFacePaint()
                  .setColor(mInteractiveFaceColorDark);

          model.setDarkThemeNoPermissionIcon();

          mCurrentSweepGradient = mSweepGradientDark;
      } else {
          model.getHandDotPaint()
                  .setColor(mInteractiveHandColorLight);
          model.getHourMinuteHandPaint()
                  .setColor(mInteractiveHandColorLight);
          model.getSecondHandPaint()
                  .setColor(mInteractiveHandColorLight);
          model.getFacePaint()
                  .setColor(mInteractiveFaceColorLight);

          model.setLightThemeNoPermissionIcon();

          mCurrentSweepGradient = mSweepGradientLight;
      }

      // Unlike the ambient stroke-then-fill passes, FILL paints each event shape solidly with the
      // gradient shader.
      model.getAlbumenPaint()
           .setStyle(Paint.Style.FILL);

      model.getAlbumenPaint().setShader(mCurrentSweepGradient);
  }

  protected void drawAlbumen(Canvas canvas, WatchFaceModel watchFaceModel) {
      AlbumenWatchFaceModel model = (AlbumenWatchFaceModel) watchFaceModel;
      if (model.isCalendarEventsDirty()) {
          super.updatePaths(watchFaceModel);
          model.setCalendarEventsDirty(false);
      }

      for (Path path : mPaths) {
          canvas.drawPath(path, model.getAlbumenPaint());
      }
  }
}
