/*
 * Draws a step-goal watch face: the hour and minute text, the day's step count, and a pair of goal
 * rings whose center orbits the screen center at the hour angle. Inside the rings, a filled disk
 * grows with the fraction of the goal reached and shifts from red through yellow to green. Step
 * totals come from a FitClient created in onLayout and arrive through onWatchDataUpdated, while
 * onTimeChanged rebuilds the minute-dependent text and geometry and asks for fresh totals. A tap
 * plays a ripple and pushes a flipped light/dark setting, and onWatchModeChanged restyles every
 * paint and snapshots the outgoing look into the ripple's bitmap. onLayout has to run before any
 * draw or mode change, because it creates the tap animation and reads every dimension.
 */
package com.lanvavik.watchfaces.smart.watchfacesaturn;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.wearable.watchface.WatchFaceService;
import android.support.wearable.watchface.WatchFaceStyle;
import android.view.Gravity;
import android.view.WindowInsets;

import com.google.android.gms.wearable.DataMap;
import com.lanvavik.clockwise.common.WatchFaceTime;
import com.lanvavik.clockwise.common.WatchMode;
import com.lanvavik.clockwise.common.WatchShape;
import com.lanvavik.clockwise.common.util.GeometryUtil;
import com.lanvavik.clockwise.common.util.TimeUtil;
import com.lanvavik.watchfaces.common.wearable.ConfigurableWatchFace;
import com.lanvavik.watchfaces.common.wearable.animation.WatchFaceTapAnimationListener;
import com.lanvavik.watchfaces.common.wearable.animation.WatchFaceTapRippleAnimation;
import com.lanvavik.watchfaces.common.wearable.config.ConfigWriteHelper;
import com.lanvavik.watchfaces.common.wearable.data.WatchDataContext;
import com.lanvavik.watchfaces.common.wearable.data.WatchDataListener;
import com.lanvavik.watchfaces.common.wearable.data.fit.FitClient;
import com.lanvavik.watchfaces.common.wearable.data.fit.FitModel;
import com.lanvavik.watchfaces.common.wearable.legacy.UpdateRate;
import com.lanvavik.watchfaces.common.wearable.paint.WatchFaceFillPaint;
import com.lanvavik.watchfaces.common.wearable.paint.WatchFaceStrokePaint;
import com.lanvavik.watchfaces.common.wearable.paint.WatchFaceTextPaint;
import com.lanvavik.watchfaces.common.wearable.util.DisplayUtil;
import com.lanvavik.watchfaces.common.wearable.util.TextUtil;
import com.lanvavik.watchfaces.smart.R;
import com.lanvavik.watchfaces.smart.common.Constants;

/**
 * The Saturn watch face.
 */

public class WatchFaceSaturn extends ConfigurableWatchFace implements WatchFaceTapAnimationListener, WatchDataListener<FitModel> {

    /**
     * Background colors, chosen in drawCurrentState by watch mode and, in interactive mode, by
     * theme; modes other than interactive and ambient fall back to plain black.
     */
    private static final int BG_COLOR_INTERACTIVE_LIGHT = Color.rgb(237, 237, 237);
    private static final int BG_COLOR_INTERACTIVE_DARK = Color.rgb(0, 0, 0);
    private static final int BG_COLOR_AMBIENT = Color.rgb(33, 33, 33);

    private static final int TEXT_COLOR_INTERACTIVE_LIGHT = Color.rgb(66, 66, 66);
    private static final int TEXT_COLOR_INTERACTIVE_DARK = Color.rgb(199, 199, 199);
    private static final int TEXT_COLOR_AMBIENT = Color.rgb(255, 255, 255);

    /**
     * Ring and goal-label colors; the interactive ones carry alpha so the rings stay translucent
     * over either background, while ambient and low-bit use opaque gray or white.
     */
    private static final int GOAL_CIRCLE_COLOR_INTERACTIVE_LIGHT = Color.argb(31, 0, 0, 0);
    private static final int GOAL_CIRCLE_TEXT_COLOR_INTERACTIVE_LIGHT = Color.argb(138, 0, 0, 0);
    private static final int GOAL_CIRCLE_COLOR_INTERACTIVE_DARK = Color.argb(76, 199, 199, 199);
    private static final int GOAL_CIRCLE_TEXT_COLOR_INTERACTIVE_DARK = Color.argb(255, 199, 199, 199);
    private static final int GOAL_CIRCLE_COLOR_AMBIENT = Color.rgb(62, 62, 62);
    private static final int GOAL_CIRCLE_COLOR_LOWBIT = Color.rgb(255, 255, 255);

    private static final int PROGRESS_COLOR_AMBIENT = Color.rgb(56, 56, 56);

    /**
     * Anchor colors for the progress disk; updateProgressColor holds each one over a band of
     * progress and blends linearly between neighboring anchors.
     */
    private static final int PERCENT_100 = Color.rgb(90, 241, 88);
    private static final int PERCENT_50_TO_80 = Color.rgb(255, 235, 59);
    private static final int PERCENT_0_TO_20 = Color.rgb(229, 28, 35);

    /**
     * Last interactive progress color, which drawCurrentState reuses as the goal label's backing
     * stroke once the step count passes the goal.
     */
    private int mCurrentColor;

    /**
     * Lets cards peek at a variable height, hides them in ambient, draws them opaque, accepts taps
     * and turns off the system clock because the face draws its own time.
     */
    @Override
    protected WatchFaceStyle getWatchFaceStyle() {
        return new WatchFaceStyle.Builder(this)
                .setCardPeekMode(WatchFaceStyle.PEEK_MODE_VARIABLE)
                .setAmbientPeekMode(WatchFaceStyle.AMBIENT_PEEK_MODE_HIDDEN)
                .setPeekOpacityMode(WatchFaceStyle.PEEK_OPACITY_MODE_OPAQUE)
                .setCardProgressMode(WatchFaceStyle.PROGRESS_MODE_NONE)
                .setBackgroundVisibility(WatchFaceStyle.BACKGROUND_VISIBILITY_INTERRUPTIVE)
                .setViewProtection(WatchFaceStyle.PROTECT_HOTWORD_INDICATOR | WatchFaceStyle.PROTECT_STATUS_BAR)
                .setHotwordIndicatorGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL)
                .setStatusBarGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL)
                .setAcceptsTapEvents(true)
                .setShowSystemUiTime(false)
                .build();
    }

    /**
     * Half-second ticks drive onTimeChanged, which re-reads the cached step count on every tick.
     */
    @Override
    protected long getInteractiveModeUpdateRate() {
        return UpdateRate.HALF_SECOND.millis;
    }

    @Override
    public void onWatchFaceConfigChanged(DataMap settings) {
        // The superclass handles the settings first, then this face applies its own theme and goal
        // keys.
        super.onWatchFaceConfigChanged(settings);
        updateConfiguration(settings);
    }

    private void updateConfiguration(DataMap settings) {
        // Switching theme here starts the ripple and restyles paints when the value actually
        // changes; the same value is a no-op.
        setCurrentThemeLight(settings.getBoolean(Constants.Saturn.PREF_LIGHT_THEME, Constants.Saturn.DEFAULT_LIGHT_THEME));
        mGoal = settings.getInt(Constants.Saturn.PREF_GOAL, Constants.Saturn.DEFAULT_GOAL);
        // The label arc's length depends on how many digits the goal has, so the path is rebuilt
        // around the current ring center after every goal change.
        updateGoalCircleText(getTime());
        updateStepCount();
        invalidate();
    }

    private void setCurrentThemeLight(boolean backgroundLight) {
        // Starting the ripple before flipping the flag and calling onWatchModeChanged lets the
        // animation bitmap capture the look being left behind.
        if (mIsCurrentThemeLight != backgroundLight) {
            if (mTapAnimation != null) {
                mTapAnimation.tryAnimatingForTap();
            }
            mIsCurrentThemeLight = backgroundLight;
            onWatchModeChanged(getCurrentWatchMode());
        }
    }

    private void toggleTheme() {
        // The local theme flag is not touched here; only the inverted value is written into the
        // settings that get pushed out.
        DataMap settings = new DataMap();
        settings.putBoolean(Constants.Saturn.PREF_LIGHT_THEME, !mIsCurrentThemeLight);

        ConfigWriteHelper.pushConfig(this, settings, mWearableAPIHelper);
    }

    @Override
    protected void onTapCommand(@WatchFaceService.TapType int tapType, int x, int y, long eventTime) {

        switch (tapType) {
            case WatchFaceService.TAP_TYPE_TAP:
                // The tap position is recorded for the ripple before the theme setting is pushed;
                // every other tap type goes to the superclass.
                mTapAnimation.onTap(x, y);
                toggleTheme();
                break;

            default:
                super.onTapCommand(tapType, x, y, eventTime);
                break;
        }
    }

    @Override
    public void onDestroy() {
        // The FitClient exists only after onLayout, hence the null check.
        super.onDestroy();
        if (mFitClient != null) {
            mFitClient.onDestroy();
        }
    }

    @Override
    protected void onLayout(WatchShape shape, Rect screenBounds, WindowInsets screenInsets) {
        super.onLayout(shape, screenBounds, screenInsets);

        // Layout starts in interactive mode; later mode changes arrive through onWatchModeChanged.
        mWatchMode = WatchMode.INTERACTIVE;

        // The ripple covers the full view, and on a round screen it is told to clip to a circle.
        mTapAnimation = new WatchFaceTapRippleAnimation(getWidth(), getHeight(),
                getWatchShape() == WatchShape.CIRCLE);
        mTapAnimation.setTapAnimationListener(this);

        mWatchFaceCenterPoint.x = screenBounds.centerX();
        mWatchFaceCenterPoint.y = screenBounds.centerY();

        // Initialize text paint
        mTimeTextPaint.setColor(TEXT_COLOR_INTERACTIVE_DARK);
        mTimeTextPaint.setTextSize(DisplayUtil.getPixels(this, R.dimen.saturn_time_text_font_size));
        mStepTextPaint.setColor(TEXT_COLOR_INTERACTIVE_DARK);
        mStepTextPaint.setTextSize(DisplayUtil.getPixels(this, R.dimen.saturn_step_text_font_size));
        mGoalCirclePaint.setColor(GOAL_CIRCLE_COLOR_INTERACTIVE_DARK);
        mGoalCirclePaint.setStrokeWidth(DisplayUtil.getPixels(this,
                R.dimen.saturn_goal_circle_stroke_width));
        mGoalCircleTextPaint.setColor(GOAL_CIRCLE_TEXT_COLOR_INTERACTIVE_DARK);
        mGoalCircleTextPaint.setTextSize(DisplayUtil.getPixels(this,
                R.dimen.saturn_goal_text_font_size));
        mGoalCircleTextProtectionPaint.setStrokeWidth(DisplayUtil.getPixels(this,
                R.dimen.saturn_goal_text_protection_stroke_width));

        mTimeTextYPosNormalModeHours = DisplayUtil.getPixels(this,
                R.dimen.saturn_time_text_vertical_offset_normal_mode_hours);
        mTimeTextYPosNormalModeMinutes = DisplayUtil.getPixels(this,
                R.dimen.saturn_time_text_vertical_offset_normal_mode_minutes);
        mTimeTextYPosPeekMode = DisplayUtil.getPixels(this,
                R.dimen.saturn_time_text_vertical_offset_peek_mode);
        mTimeTextProtectionHPadding = DisplayUtil.getPixels(this,
                R.dimen.saturn_time_text_protection_horizontal_padding);
        mTimeTextProtectionVPadding = DisplayUtil.getPixels(this,
                R.dimen.saturn_time_text_protection_vertical_padding);
        mStepTextYPosNormalMode = DisplayUtil.getPixels(this,
                R.dimen.saturn_step_text_vertical_offset_normal_mode);
        mStepTextYPosPeekMode = DisplayUtil.getPixels(this,
                R.dimen.saturn_step_text_vertical_offset_peek_mode);
        mStepTextProtectionHPadding = DisplayUtil.getPixels(this,
                R.dimen.saturn_step_text_protection_horizontal_padding);
        mStepTextProtectionVPadding = DisplayUtil.getPixels(this,
                R.dimen.saturn_step_text_protection_vertical_padding);

        // Black boxes are drawn behind the time and step text in low-bit modes, so overlapping
        // ring pixels do not run through the glyphs.
        mTextProtectionPaint.setColor(Color.BLACK);

        mGoalCircleInnerRadius = DisplayUtil.getPixels(this, R.dimen.saturn_goal_circle_inner_radius);
        mGoalCircleOuterRadius = DisplayUtil.getPixels(this, R.dimen.saturn_goal_circle_outer_radius);
        mProgressCircleCenterOffsetRadius = DisplayUtil.getPixels(this, R.dimen.saturn_progress_circle_center_offset);
        WatchDataContext watchDataContext = new WatchDataContext(this, null);
        // This face is the listener, so step totals come back through onWatchDataUpdated.
        mFitClient = new FitClient(watchDataContext, this);

        // The hour text has to exist before doOnTheMinuteUpdates, because the peek-mode step
        // position measures the full "HH:MM" string.
        updateHour();
        doOnTheMinuteUpdates(getTime());
    }

    @Override
    protected void onTimeChanged(WatchFaceTime oldTime, WatchFaceTime newTime) {
        super.onTimeChanged(oldTime, newTime);

        // Recomputes progress from the cached model on every tick; fresh totals are requested only
        // when the minute, hour or date changes.
        updateStepCount();
        if (newTime.hasMinuteChanged(oldTime) || newTime.hasHourChanged(oldTime)
                || newTime.hasDateChanged(oldTime)) {
            requestSteps();
        }

        // On an hour change the hour text is rebuilt first so the minute updates measure and place
        // things against the new hour.
        if (newTime.hasHourChanged(oldTime)) {
            updateHour();
            doOnTheMinuteUpdates(newTime);
        }
        else if (newTime.hasMinuteChanged(oldTime)) {
            doOnTheMinuteUpdates(newTime);
        }
    }

    private void requestSteps() {
        if (mFitClient != null) {
            mFitClient.requestDailyTotalStepCount();
        }
    }

    @Override
    protected void on24HourFormatChanged(boolean is24HourFormat) {
        updateHour();
    }

    private void updateHour() {
        // Pads a one-character hour to two characters, so 9 shows as "09" in both 12- and 24-hour
        // formats.
        mCurrentHourText = TextUtil.getFormattedHourText(this, getTime().hour);
        if (mCurrentHourText.length() == 1) {
            mCurrentHourText = "0" + mCurrentHourText;
        }
    }

    /**
     * Order matters: the minute text feeds the step position measurement, and the ring center has
     * to move before the goal label arc is rebuilt around it.
     */
    private void doOnTheMinuteUpdates(WatchFaceTime newTime) {
        updateMinute();
        updateStepTextPos();
        updateProgressCircleCenterPoint(newTime);
        updateGoalCircleText(newTime);
    }

    private void updateMinute() {
        mCurrentMinuteText = TextUtil.getTwoDigitNumber(getTime().minute);
    }

    private void updateStepTextPos() {
        // Half the width of the centered "HH:MM" string plus the center x gives the time's right
        // edge; in peek mode the step count is right-aligned to that x, so both lines end flush.
        mStepTextXPosPeekMode =
                mTimeTextPaint.measureText(mCurrentHourText + ":" + mCurrentMinuteText) / 2
                        + mWatchFaceCenterPoint.x;
    }

    private void updateProgressCircleCenterPoint(WatchFaceTime newTime) {
        // Places the ring center on a circle of the offset radius around the screen center, at the
        // angle TimeUtil gives for the hour, so the rings travel around the dial over the day.
        GeometryUtil.updatePointOnCircle(mProgressCircleCenterPoint,
                mProgressCircleCenterOffsetRadius, TimeUtil.getHourDegrees(newTime),
                mWatchFaceCenterPoint);
    }

    private void updateGoalCircleText(WatchFaceTime newTime) {
        // Rebuilds the arc that the goal number is drawn along, on the outer ring's circle around
        // the current ring center.
        mGoalCircleTextPath.reset();
        RectF oval = new RectF(mProgressCircleCenterPoint.x - mGoalCircleOuterRadius,
                mProgressCircleCenterPoint.y - mGoalCircleOuterRadius,
                mProgressCircleCenterPoint.x + mGoalCircleOuterRadius,
                mProgressCircleCenterPoint.y + mGoalCircleOuterRadius);
        String goalText = "" + (int) mGoal;
        // The sweep grows by two degrees per digit plus four: a goal of 10000 has five digits and
        // gives 14 degrees, starting 7 degrees before the hour angle plus 90, so the arc is
        // centered on that point.
        int arcSize = goalText.length() * 2 + 4;
        mGoalCircleTextPath.addArc(oval,
                TimeUtil.getHourDegrees(newTime) + 90 - arcSize / 2, arcSize);
    }

    private void updateStepCount() {
        // With no model yet, the face shows zero steps and the red color band.
        int stepCount = 0;
        if (mFitModel != null) {
            stepCount = mFitModel.getCurrentStepCount();
        }

        // The goal is a float, so this is a real fraction: 7500 steps against a 10000 goal gives
        // 0.75, and above-goal counts give values over 1, which grow the disk past the outer ring.
        mCurrentProgressPercent = stepCount / mGoal;
        mCurrentProgressRadius = mGoalCircleOuterRadius * mCurrentProgressPercent;

        updateProgressColor(mCurrentProgressPercent);
    }

    @Override
    public void onDraw(Canvas c) {
        // updateAnimation reports whether a ripple is running, and only then is drawing done under
        // the bitmap lock.
        if (mTapAnimation.updateAnimation()) {
            // Hold the animation bitmap lock while drawing, since the animation bitmap
            // may be used at the same time.
            synchronized (mTapAnimation.ANIMATION_BITMAP_LOCK) {
                drawCurrentState(c, mIsCurrentThemeLight);

            }
        } else {
            drawCurrentState(c, mIsCurrentThemeLight);
        }
        // The ripple is drawn last on top of the current state, with a radius of half the larger
        // view dimension and its origin at the last tap.
        mTapAnimation.drawRipple(c, Math.max(getWidth(), getHeight()) * 0.5f,
                mWatchFaceCenterPoint.x, mWatchFaceCenterPoint.y,
                mTapAnimation.getLastTapLocation().x, mTapAnimation.getLastTapLocation().y);
    }

    private void drawCurrentState(Canvas canvas, boolean isBackgroundLight) {

        // The canvas is cleared on every pass, because this same method also paints the ripple's
        // off-screen bitmap.
        DisplayUtil.clearCanvas(canvas);

        int backgroundColor;
        if (mWatchMode == WatchMode.INTERACTIVE) {
            if (isBackgroundLight) {
                backgroundColor = BG_COLOR_INTERACTIVE_LIGHT;
            } else {
                backgroundColor = BG_COLOR_INTERACTIVE_DARK;
            }
        } else if (mWatchMode == WatchMode.AMBIENT) {
            backgroundColor = BG_COLOR_AMBIENT;
        } else {
            backgroundColor = Color.BLACK;
        }
        canvas.drawColor(backgroundColor);

        // Progress disk first, then both rings on top, all sharing the orbiting center.
        canvas.drawCircle(mProgressCircleCenterPoint.x, mProgressCircleCenterPoint.y,
                mCurrentProgressRadius, mProgressPaint);

        canvas.drawCircle(mProgressCircleCenterPoint.x, mProgressCircleCenterPoint.y,
                mGoalCircleInnerRadius, mGoalCirclePaint);
        canvas.drawCircle(mProgressCircleCenterPoint.x, mProgressCircleCenterPoint.y,
                mGoalCircleOuterRadius, mGoalCirclePaint);

        int stepCount = 0;
        if (mFitModel != null) {
            stepCount = mFitModel.getCurrentStepCount();
        }

        // The label's thick backing stroke masks the ring under the number; it takes the progress
        // color when the disk has grown past the outer ring in interactive mode, and the
        // background color otherwise.
        if (mWatchMode == WatchMode.INTERACTIVE && stepCount > mGoal) {
            mGoalCircleTextProtectionPaint.setColor(mCurrentColor);
        } else {
            mGoalCircleTextProtectionPaint.setColor(backgroundColor);
        }
        canvas.drawPath(mGoalCircleTextPath, mGoalCircleTextProtectionPaint);
        // The text sits 4 pixels below the arc, inside the stroke that backs it.
        canvas.drawTextOnPath("" + (int) mGoal, mGoalCircleTextPath, 0, 4, mGoalCircleTextPaint);

        String stepCountText = stepCount + "";
        // While a card peeks, the time shrinks to one "HH:MM" line and the step count sits beside
        // it, right-aligned; otherwise hours and minutes stack and the step count is centered.
        if (mPeekCardMode) {
            String timeText = mCurrentHourText + ":" + mCurrentMinuteText;

            canvas.drawText(timeText, mWatchFaceCenterPoint.x, mTimeTextYPosPeekMode,
                    mTimeTextPaint);

            // The step paint is shared by both layouts, so its alignment is set on each draw.
            mStepTextPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(stepCountText, mStepTextXPosPeekMode, mStepTextYPosPeekMode,
                    mStepTextPaint);
        } else {

            // Text protection is drawn only in the two low-bit modes, before the text so the text
            // lands on top.
            if (getCurrentWatchMode() == WatchMode.LOW_BIT
                    || getCurrentWatchMode() == WatchMode.LOW_BIT_BURN_IN) {
                drawTextProtection(canvas, stepCountText);
            }

            canvas.drawText(mCurrentHourText, mWatchFaceCenterPoint.x, mTimeTextYPosNormalModeHours,
                    mTimeTextPaint);
            canvas.drawText(mCurrentMinuteText, mWatchFaceCenterPoint.x,
                    mTimeTextYPosNormalModeMinutes, mTimeTextPaint);

            mStepTextPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(stepCountText, mWatchFaceCenterPoint.x,
                    mStepTextYPosNormalMode, mStepTextPaint);
        }
    }


    /**
     * Bands: 1 or more is green; above 0.8 blends yellow to green; above 0.5 is yellow; above 0.2
     * blends red to yellow; anything lower is red. For example, 0.9 gives blend factor (0.9 - 0.8)
     * / 0.2 = 0.5.
     */
    private void updateProgressColor(float currentProgressPercent) {

        if (mWatchMode == WatchMode.INTERACTIVE) {
            if (currentProgressPercent >= 1) {
                // At 100%
                mCurrentColor = PERCENT_100;
            } else if (currentProgressPercent > 0.8) {
                // From 50-80% to 100% animation
                mCurrentColor = animateColor(PERCENT_50_TO_80, PERCENT_100, (currentProgressPercent - 0.8f)/0.2f);
            } else if (currentProgressPercent > 0.5) {
                // At 50-80%
                mCurrentColor = PERCENT_50_TO_80;
            } else if (currentProgressPercent > 0.2) {
                // From 0-20 to 50-80 animation
                mCurrentColor = animateColor(PERCENT_0_TO_20, PERCENT_50_TO_80, (currentProgressPercent - 0.2f)/0.3f);
            } else {
                // At 0-20%
                mCurrentColor = PERCENT_0_TO_20;
            }

            // The shader is cleared so the stripe gradient set in low-bit modes does not override
            // the flat color.
            mProgressPaint.setShader(null);
            mProgressPaint.setColor(mCurrentColor);
        } else if (mWatchMode == WatchMode.AMBIENT) {
            mProgressPaint.setColor(PROGRESS_COLOR_AMBIENT);
        } else {
            // In low-bit modes the disk gets diagonal stripes: a 10-pixel repeating gradient that
            // is white for the first fifth and black for the rest, with hard edges from the
            // repeated 0.2 stop.
            float x1 = 0;
            float y1 = 0;
            float x2 = 10;
            float y2 = 10;
            Shader shader = new LinearGradient(x1, y1, x2, y2, new int[]{Color.WHITE, Color.WHITE,
                      Color.BLACK, Color.BLACK}, new float[]{0, 0.2f, 0.2f, 1},
                Shader.TileMode.REPEAT);
            mProgressPaint.setShader(shader);
            mProgressPaint.setColor(Color.BLACK);
        }
    }

    /**
     * Blends each RGB channel linearly and truncates to int, and the result is always opaque. For
     * example, red to yellow at 0.5 gives 229+13=242, 28+103.5 truncated to 131, and 35+12=47.
     */
    private int animateColor(int colorStart, int colorEnd, float percent) {
        float redsDelta = (Color.red(colorEnd) - Color.red(colorStart)) * percent;
        float greensDelta = (Color.green(colorEnd) - Color.green(colorStart)) * percent;
        float bluesDelta = (Color.blue(colorEnd) - Color.blue(colorStart)) * percent;

        return  Color.rgb((int) (Color.red(colorStart) + redsDelta),
                (int) (Color.green(colorStart) + greensDelta),
                (int) (Color.blue(colorStart) + bluesDelta));
    }

    private void drawTextProtection(Canvas canvas, String stepCountText) {
        drawTimeTextProtection(canvas);
        drawStepCountTextProtection(canvas, stepCountText);
    }

    private void drawTimeTextProtection(Canvas canvas) {
        Rect hourBounds = new Rect();
        mTimeTextPaint.getTextBounds(mCurrentHourText, 0, mCurrentHourText.length(), hourBounds);
        Rect minuteBounds = new Rect();
        mTimeTextPaint.getTextBounds(mCurrentMinuteText, 0, mCurrentMinuteText.length(),
                minuteBounds);

        // The box is as wide as the wider of the hour and minute text and as tall as both stacked,
        // plus padding, and it is centered on the screen center.
        float hProtectionSize = Math.max(hourBounds.width(), minuteBounds.width())
                + mTimeTextProtectionHPadding;
        float vProtectionSize = hourBounds.height() + minuteBounds.height()
                + mTimeTextProtectionVPadding;

        canvas.drawRect(mWatchFaceCenterPoint.x - hProtectionSize / 2,
                mWatchFaceCenterPoint.y - vProtectionSize / 2,
                mWatchFaceCenterPoint.x + hProtectionSize / 2,
                mWatchFaceCenterPoint.y + vProtectionSize / 2, mTextProtectionPaint);
    }

    private void drawStepCountTextProtection(Canvas canvas, String stepCountText) {
        Rect stepTextBounds = new Rect();
        mStepTextPaint.getTextBounds(stepCountText, 0, stepCountText.length(), stepTextBounds);

        float hProtectionSize = stepTextBounds.width() + mStepTextProtectionHPadding;
        float stepProtectionLeft = mWatchFaceCenterPoint.x - hProtectionSize / 2;
        // The box spans from one text height plus half the padding above the baseline to half the
        // padding below it: with baseline 300, text height 20 and padding 10, that is 275 to 305.
        float stepProtectionTop = mStepTextYPosNormalMode - stepTextBounds.height()
                - mStepTextProtectionVPadding / 2;
        float stepProtectionRight = mWatchFaceCenterPoint.x + hProtectionSize / 2;
        float stepProtectionBottom = mStepTextYPosNormalMode
                + mStepTextProtectionVPadding / 2;

        canvas.drawRect(stepProtectionLeft, stepProtectionTop, stepProtectionRight,
                stepProtectionBottom, mTextProtectionPaint);
    }


    @Override
    public void onWatchModeChanged(WatchMode watchMode) {
        // The mode is stored before the bitmap snapshot, so drawCurrentState picks the background
        // for the new mode.
        mWatchMode = watchMode;

        synchronized (mTapAnimation.ANIMATION_BITMAP_LOCK) {

            // The snapshot is drawn with the theme flag inverted and before the paint colors below
            // change, so the ripple's bitmap holds the appearance being replaced.
            if (mTapAnimation.isAnimationBitmapInvalid()) {
                mTapAnimation.setIsAnimationBitmapInvalid(false);
                mTapAnimation.getAnimationBitmapCanvas().drawColor(Color.WHITE, PorterDuff.Mode.CLEAR);
                drawCurrentState(mTapAnimation.getAnimationBitmapCanvas(), !mIsCurrentThemeLight);
            }

            if (mWatchMode == WatchMode.INTERACTIVE) {
                mTimeTextPaint.setColor(mIsCurrentThemeLight ? TEXT_COLOR_INTERACTIVE_LIGHT
                        : TEXT_COLOR_INTERACTIVE_DARK);
                mStepTextPaint.setColor(mIsCurrentThemeLight ? TEXT_COLOR_INTERACTIVE_LIGHT
                        : TEXT_COLOR_INTERACTIVE_DARK);

                mGoalCirclePaint.setColor(mIsCurrentThemeLight ? GOAL_CIRCLE_COLOR_INTERACTIVE_LIGHT
                        : GOAL_CIRCLE_COLOR_INTERACTIVE_DARK);
                mGoalCircleTextPaint.setColor(mIsCurrentThemeLight
                        ? GOAL_CIRCLE_TEXT_COLOR_INTERACTIVE_LIGHT
                        : GOAL_CIRCLE_TEXT_COLOR_INTERACTIVE_DARK);
            } else {
                // Ambient and low-bit share white text but differ in ring color: dim gray for
                // ambient, full white for low-bit.
                mTimeTextPaint.setColor(TEXT_COLOR_AMBIENT);
                mStepTextPaint.setColor(TEXT_COLOR_AMBIENT);
                if (mWatchMode == WatchMode.AMBIENT) {
                    mGoalCirclePaint.setColor(GOAL_CIRCLE_COLOR_AMBIENT);
                    mGoalCircleTextPaint.setColor(GOAL_CIRCLE_COLOR_AMBIENT);
                } else {
                    mGoalCirclePaint.setColor(GOAL_CIRCLE_COLOR_LOWBIT);
                    mGoalCircleTextPaint.setColor(GOAL_CIRCLE_COLOR_LOWBIT);
                }
            }
        }
        // Progress color depends on the mode, so it is recomputed after every mode change.
        updateProgressColor(mCurrentProgressPercent);
    }

    @Override
    protected void onCardPeek(Rect peekBounds) {
        // A card whose top edge is below the screen top switches on the compact peek layout; a top
        // of zero or less restores the normal layout.
        mPeekCardMode = peekBounds.top > 0;
        invalidate();
    }

    @Override
    public void onWatchDataUpdated(FitModel model) {
        // Keeps the latest model, because drawCurrentState reads its step count directly on every
        // draw.
        mFitModel = model;
        updateStepCount();
        invalidate();
    }

    @Override
    public void onPermissionGranted() {

    }

    @Override
    public void onPermissionDenied() {

    }

    // WatchFaceTapAnimationListener implementation

    @Override
    public void onAnimationStarted(long animationDurationMilliseconds) {
        // Continuous redraws keep the ripple smooth while it runs.
        startPresentingWithUpdateRate(UpdateRate.CONTINUOUS.millis, false);
    }

    @Override
    public void onAnimationNotRunning() {
        // Once the ripple ends, updates drop back to the half-second interactive rate.
        startPresentingWithUpdateRate(UpdateRate.HALF_SECOND.millis, true);
    }

    private Paint mTimeTextPaint = new WatchFaceTextPaint("sans-serif", Typeface.NORMAL, Paint.Align.CENTER);
    private Paint mStepTextPaint = new WatchFaceTextPaint("sans-serif", Typeface.NORMAL, Paint.Align.CENTER);
    private Paint mGoalCirclePaint = new WatchFaceStrokePaint();
    private Paint mGoalCircleTextPaint = new WatchFaceTextPaint("sans-serif", Typeface.NORMAL, Paint.Align.CENTER);
    private Paint mGoalCircleTextProtectionPaint = new WatchFaceStrokePaint();
    private Paint mProgressPaint = new WatchFaceFillPaint();
    private Paint mTextProtectionPaint = new WatchFaceFillPaint();

    /**
     * Right edge of the peek-mode time string, recomputed each minute by updateStepTextPos.
     */
    private float mStepTextXPosPeekMode;
    private float mStepTextYPosNormalMode;
    private float mTimeTextYPosNormalModeHours;
    private float mTimeTextYPosNormalModeMinutes;
    private float mTimeTextYPosPeekMode;
    private float mStepTextYPosPeekMode;

    private String mCurrentHourText;
    private String mCurrentMinuteText;

    private float mTimeTextProtectionHPadding;
    private float mTimeTextProtectionVPadding;
    private float mStepTextProtectionHPadding;
    private float mStepTextProtectionVPadding;

    private float mGoalCircleInnerRadius;
    private float mGoalCircleOuterRadius;
    private float mProgressCircleCenterOffsetRadius;
    private float mCurrentProgressRadius;

    /**
     * Steps divided by goal: 1 means the goal is met and values above 1 are possible; it sets both
     * the disk radius and its color band.
     */
    private float mCurrentProgressPercent;
    /**
     * Held as a float so the progress division in updateStepCount is not integer division; the
     * label casts it back to int for display.
     */
    private float mGoal = Constants.Saturn.DEFAULT_GOAL;

    private boolean mPeekCardMode = false;
    private WatchFaceTapRippleAnimation mTapAnimation;

    private PointF mWatchFaceCenterPoint = new PointF();
    /**
     * Orbiting center shared by the progress disk, both rings and the goal label arc.
     */
    private PointF mProgressCircleCenterPoint = new PointF();
    /**
     * Arc rebuilt by updateGoalCircleText; it is both the label's backing stroke and the baseline
     * its text follows.
     */
    private Path mGoalCircleTextPath = new Path();

    /**
     * Current theme; the ripple snapshot is always painted with its opposite.
     */
    private boolean mIsCurrentThemeLight = false;
    private WatchMode mWatchMode;
    private FitClient mFitClient;
    /**
     * Null until the first data update, which every reader treats as zero steps.
     */
    private FitModel mFitModel;

    private Handler mHandler = new Handler();

}
