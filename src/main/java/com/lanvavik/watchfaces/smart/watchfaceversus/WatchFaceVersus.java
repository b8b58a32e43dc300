/*
 * Draws a watch face showing the time above two concentric step-count rings, each with its number
 * at the centre: the outer ring is today's total from FitClient and the inner ring is the total up
 * to the same time of day some days back from FitHistoryClient. onLayout sizes the paints, creates
 * both clients and makes the first data request; onTimeChanged refreshes the time text and asks
 * for data again each minute; the two listeners store the returned models and turn counts into
 * sweep angles against the step goal. A tap pushes the next theme in config, and
 * onWatchFaceConfigChanged copies the old-theme picture into the tap animation's bitmap before
 * recolouring, so onDraw can reveal the new colours under it. The animation bitmap is read and
 * written only while holding mTapAnimation.ANIMATION_BITMAP_LOCK.
 */
package com.lanvavik.watchfaces.smart.watchfaceversus;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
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
import com.lanvavik.watchfaces.common.wearable.ConfigurableWatchFace;
import com.lanvavik.watchfaces.common.wearable.animation.WatchFaceAnimationEaseProvider;
import com.lanvavik.watchfaces.common.wearable.animation.WatchFaceTapAnimationListener;
import com.lanvavik.watchfaces.common.wearable.animation.WatchFaceTapBitmapCopyAnimation;
import com.lanvavik.watchfaces.common.wearable.config.ConfigWriteHelper;
import com.lanvavik.watchfaces.common.wearable.data.WatchDataContext;
import com.lanvavik.watchfaces.common.wearable.data.WatchDataListener;
import com.lanvavik.watchfaces.common.wearable.data.fit.FitClient;
import com.lanvavik.watchfaces.common.wearable.data.fit.FitModel;
import com.lanvavik.watchfaces.common.wearable.legacy.UpdateRate;
import com.lanvavik.watchfaces.common.wearable.paint.WatchFaceStrokePaint;
import com.lanvavik.watchfaces.common.wearable.paint.WatchFaceTextPaint;
import com.lanvavik.watchfaces.common.wearable.util.DisplayUtil;
import com.lanvavik.watchfaces.smart.R;
import com.lanvavik.watchfaces.smart.common.Constants;
import com.lanvavik.watchfaces.smart.data.fit.FitHistoryClient;
import com.lanvavik.watchfaces.smart.data.fit.FitHistoryModel;
import com.lanvavik.watchfaces.smart.data.fit.FitHistoryStatusListener;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.TimeZone;

/**
 * The timeline animation on tap is a circular curtain reveal effect.
 */
public class WatchFaceVersus extends ConfigurableWatchFace implements FitHistoryStatusListener, WatchFaceAnimationEaseProvider, WatchFaceTapAnimationListener {
    /**
     * Length of the tap reveal in milliseconds, handed to the tap animation in onLayout.
     */
    private final long ANIMATION_TIME_MILLIS = 366L;

    private static final int TIME_TEXT_COLOR = Color.WHITE;

    private static final int BACKGROUND_COLOR = Color.BLACK;

    private static final int AMBIENT_PRIMARY_COLOR = Color.WHITE;
    private static final int AMBIENT_SECONDARY_COLOR = Color.rgb(176, 176, 176);

    private static final int LOW_BIT_BACKGROUND_COLOR = Color.BLACK;
    private static final int LOW_BIT_PROGRESS_COLOR = Color.WHITE;

    /**
     * Android measures arc angles clockwise from 3 o'clock, so -90 makes every ring and reveal arc
     * start at 12 o'clock.
     */
    private static final int STEP_COUNT_START_ANGLE = -90;

    private float mCenterX;
    private float mCenterY;

    VersusTheme[] mThemes;
    /**
     * Position in the name-sorted mThemes array, not an enum ordinal; themeForward steps from it
     * and onWatchFaceConfigChanged resets it.
     */
    private int mLastThemeIndex=0;
    private VersusTheme mCurrentTheme = VersusTheme.values()[mLastThemeIndex];
    /**
     * Colours for the current mode: the theme's colours when interactive, fixed white and grey in
     * ambient; drawCurrentState restores the progress paints to these after punching the
     * end-of-arc gap.
     */
    private int mPrimaryColor = mCurrentTheme.primaryColor;
    private int mSecondaryColor = mCurrentTheme.secondaryColor;

    /**
     * 77 of 255 is roughly 30% opacity for the unfilled ring track; it is reapplied after every
     * setColor because setColor also replaces the alpha.
     */
    private int mStepCountCircleBackgroundAlpha = 77; //Define this here rather than in each WatchMode

    private float mTimeTextYPos;

    //Primary Step Count (from FitClient, step count for today)
    private float mStepCountPrimaryTextYPos;
    private float mStepCountPrimaryCircleRadius;
    private float mStepCountCircleStrokeWidth;

    //Secondary Step Count (from FitHistoryClient, step count up to the same time of day, mCompareDay + 1 days ago)
    private float mStepCountSecondaryTextYPos;
    private float mStepCountSecondaryCircleRadius;

    private Paint mTimeTextPaint = new WatchFaceTextPaint("sans-serif-light", Typeface.NORMAL, Paint.Align.CENTER);

    private Paint mStepCountPrimaryTextPaint = new WatchFaceTextPaint("sans-serif", Typeface.NORMAL, Paint.Align.CENTER);
    private Paint mStepCountSecondaryTextPaint = new WatchFaceTextPaint("sans-serif-light", Typeface.NORMAL, Paint.Align.CENTER);

    private Paint mStepCountPrimaryCircleBackgroundPaint = new WatchFaceStrokePaint();
    private Paint mStepCountPrimaryCircleProgressPaint = new WatchFaceStrokePaint();
    private Paint mStepCountSecondaryCircleBackgroundPaint = new WatchFaceStrokePaint();
    private Paint mStepCountSecondaryCircleProgressPaint = new WatchFaceStrokePaint();

    private Paint mCenterClipPaint = new Paint (Paint.ANTI_ALIAS_FLAG);

    /**
     * Held as a float so step count divided by goal is a real fraction rather than a truncated
     * integer.
     */
    private float mStepGoal = Constants.Versus.DEFAULT_STEP_GOAL;
    /**
     * Degrees of progress, which go past 360 once the goal is exceeded; drawArc then simply draws
     * the whole ring.
     */
    private float mStepCountPrimarySweepAngle = 0;
    private float mStepCountSecondarySweepAngle = 0;
    private BitmapShader mLowBitProgressShader;

    private String mStepCountPrimaryText = "0";
    private String mStepCountSecondaryText = "0";

    /**
     * 0 compares against yesterday; each extra unit moves the compared day one more day back (see
     * requestStepData).
     */
    private int mCompareDay = 0;

    private RectF mStepCountPrimaryCircleRect = new RectF();
    private RectF mStepCountSecondaryCircleRect = new RectF();

    private WatchFaceTapBitmapCopyAnimation mTapAnimation;

    private Date mDate = new Date();
    private String mTimeText = "00:00";

    private SimpleDateFormat mTimeFormat12 = new SimpleDateFormat("h:mm");
    private SimpleDateFormat mTimeFormat24 = new SimpleDateFormat("HH:mm");

    private FitClient mFitClient;
    private FitHistoryClient mFitHistoryClient;

    private FitHistoryModel mFitHistoryModel = null;
    private FitModel mFitModel = null;

    private Handler mHandler = new Handler();

    @Override
    public void onCreate() {
        super.onCreate();
        // Sorting works on a copy so VersusTheme.values(), still used to turn a config ordinal
        // back into a theme, keeps its enum order.
        mThemes = Arrays.copyOf(VersusTheme.values(), VersusTheme.values().length);
        // Orders themes by their localized display name, so tapping through them runs
        // alphabetically in the device language.
        Arrays.sort(mThemes, new Comparator<VersusTheme>() {
            @Override
            public int compare(VersusTheme o1, VersusTheme o2) {
                String o1name = getString(o1.nameId);
                String o2name = getString(o2.nameId);
                return o1name.compareTo(o2name);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mFitClient != null) {
            mFitClient.onDestroy();
        }

        if (mFitHistoryClient != null) {
            mFitHistoryClient.onDestroy();
        }
    }

    /**
     * Wraps past the last sorted theme, e.g. with 3 themes index 2 gives 0. Only the chosen
     * theme's ordinal is pushed; mLastThemeIndex and the colours change later, when the config
     * comes back through onWatchFaceConfigChanged.
     */
    protected void themeForward(){
        int newThemeIndex = mLastThemeIndex + 1;
        if(newThemeIndex>mThemes.length-1){
            newThemeIndex = 0;
        }

        DataMap newConfig = new DataMap();
        newConfig.putInt(Constants.Versus.PREF_COLOR_THEME, mThemes[newThemeIndex].ordinal());
        ConfigWriteHelper.pushConfig(this, newConfig, mWearableAPIHelper);
    }

    @Override
    protected WatchFaceStyle getWatchFaceStyle() {
        // Tap events must be accepted for onTapCommand to receive taps, and the system clock is
        // hidden because the face draws its own time.
        WatchFaceStyle.Builder builder = new WatchFaceStyle.Builder(this)
                .setAmbientPeekMode(WatchFaceStyle.AMBIENT_PEEK_MODE_HIDDEN)
                .setPeekOpacityMode(WatchFaceStyle.PEEK_OPACITY_MODE_OPAQUE)
                .setCardProgressMode(WatchFaceStyle.PROGRESS_MODE_NONE)
                .setBackgroundVisibility(WatchFaceStyle.BACKGROUND_VISIBILITY_INTERRUPTIVE)
                .setViewProtection(WatchFaceStyle.PROTECT_STATUS_BAR | WatchFaceStyle.PROTECT_HOTWORD_INDICATOR)
                .setHotwordIndicatorGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL)
                .setStatusBarGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL)
                .setAcceptsTapEvents(true)
                .setShowSystemUiTime(false);

        // Round screens get short card peeks; other shapes let the peek height vary.
        if (getWatchShape() == WatchShape.CIRCLE) {
            builder.setCardPeekMode(WatchFaceStyle.PEEK_MODE_SHORT);
        } else {
            builder.setCardPeekMode(WatchFaceStyle.PEEK_MODE_VARIABLE);
        }

        return builder.build();
    }

    @Override
    protected long getInteractiveModeUpdateRate() {
        // The interactive redraw interval; onAnimationNotRunning returns to this same rate after a
        // reveal.
        return UpdateRate.HALF_SECOND.millis;
    }

    @Override
    protected void onLayout(WatchShape shape, Rect screenBounds, WindowInsets insets) {
        super.onLayout(shape, screenBounds, insets);

        final float smallerDimension = Math.min(getWidth(), getHeight());

        // The animation is rebuilt at the screen size on each layout and must exist before onDraw,
        // which calls it every frame.
        mTapAnimation = new WatchFaceTapBitmapCopyAnimation(getWidth(), getHeight(), ANIMATION_TIME_MILLIS);

        mTapAnimation.setTapAnimationListener(this);
        mTapAnimation.setEaseProvider(this);

        // Set before the init methods below, which place texts and ring rectangles relative to
        // this centre.
        mCenterX = getWidth() / 2;
        mCenterY = getHeight() / 2;

        mCenterClipPaint.setStyle(Paint.Style.FILL);
        // DST_OUT keeps the destination scaled by one minus the source alpha; 0x40 is about 25%
        // alpha, so each frame fades the copied bitmap inside the inner ring by about a quarter,
        // and the fades compound across frames.
        mCenterClipPaint.setColor(0x40FFFFFF);
        mCenterClipPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        Bitmap lowBitProgressTileBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.versus_low_bit_progress_tile);
        // REPEAT tiles the drawable across the whole stroke, giving the progress rings a pattern
        // in low-bit mode.
        mLowBitProgressShader = new BitmapShader(lowBitProgressTileBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);


        // Computed once and shared by both rings and the reveal's clip paint, so the reveal
        // strokes line up with the rings.
        mStepCountCircleStrokeWidth = DisplayUtil.getPixels(getResources(), R.dimen.versus_step_count_circle_stroke_width, smallerDimension);

        initPrimaryStepCount(smallerDimension, mStepCountCircleStrokeWidth);

        initSecondaryStepCount(smallerDimension, mStepCountCircleStrokeWidth);

        // The reveal is drawn as stroked arcs over the ring rectangles, so it takes the rings'
        // width and round caps.
        mTapAnimation.getClipPaint().setStyle(Paint.Style.STROKE);
        mTapAnimation.getClipPaint().setStrokeWidth(mStepCountCircleStrokeWidth);
        mTapAnimation.getClipPaint().setStrokeCap(Paint.Cap.ROUND);


        initTimeText(smallerDimension);

        // Both clients share this context; the history client also gets this face as its status
        // listener so onFitHistoryStatusChanged can trigger a new request.
        final WatchDataContext watchDataContext = new WatchDataContext(this, null);

        mFitHistoryClient = new FitHistoryClient(watchDataContext, mFitHistoryDataListener, this);
        mFitClient = new FitClient(watchDataContext, mFitDataListener);

        // Has to follow the construction of both clients, which requestStepData calls directly.
        requestStepData();
    }

    private void initPrimaryStepCount(final float smallerDimension, final float currentStepCountCircleStrokeWidth){
        float stepCountPrimaryTextSize = DisplayUtil.getPixels(getResources(), R.dimen.versus_step_count_primary_text_size, smallerDimension);
        mStepCountPrimaryTextPaint.setTextSize(stepCountPrimaryTextSize);
        mStepCountPrimaryTextPaint.setColor(mPrimaryColor);
        Rect stepCountTextBounds = new Rect();
        mStepCountPrimaryTextPaint.getTextBounds(mStepCountPrimaryText, 0, mStepCountPrimaryText.length(), stepCountTextBounds);
        // Baseline is the centre plus half the height of the current text, measured when layout
        // runs, so the digits sit vertically centred inside the rings.
        mStepCountPrimaryTextYPos = mCenterY + (stepCountTextBounds.height() / 2);

        mStepCountPrimaryCircleRadius = DisplayUtil.getPixels(getResources(), R.dimen.versus_step_count_primary_circle_radius, smallerDimension);

        mStepCountPrimaryCircleBackgroundPaint.setColor(mPrimaryColor);
        // Applied after setColor because setColor also resets the alpha to that of the colour.
        mStepCountPrimaryCircleBackgroundPaint.setAlpha(mStepCountCircleBackgroundAlpha);
        mStepCountPrimaryCircleBackgroundPaint.setStrokeWidth(currentStepCountCircleStrokeWidth);

        mStepCountPrimaryCircleProgressPaint.setColor(mPrimaryColor);
        mStepCountPrimaryCircleProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mStepCountPrimaryCircleProgressPaint.setStrokeWidth(currentStepCountCircleStrokeWidth);

        // A square of side twice the radius around the centre, so drawArc traces a circle of that
        // radius.
        mStepCountPrimaryCircleRect.set(mCenterX - mStepCountPrimaryCircleRadius,
                mCenterY - mStepCountPrimaryCircleRadius,
                mCenterX + mStepCountPrimaryCircleRadius,
                mCenterY + mStepCountPrimaryCircleRadius);
    }

    private void initSecondaryStepCount(final float smallerDimension, final float currentStepCountCircleStrokeWidth){
        float stepCountSecondaryTextSize = DisplayUtil.getPixels(getResources(), R.dimen.versus_step_count_secondary_text_size, smallerDimension);
        mStepCountSecondaryTextPaint.setTextSize(stepCountSecondaryTextSize);
        mStepCountSecondaryTextPaint.setColor(mSecondaryColor);
        Rect stepCountSecondaryTextBounds = new Rect();
        mStepCountSecondaryTextPaint.getTextBounds(mStepCountSecondaryText, 0, mStepCountSecondaryText.length(), stepCountSecondaryTextBounds);

        float stepCountSecondaryTextVerticalOffset = DisplayUtil.getPixels(getResources(), R.dimen.versus_step_count_secondary_text_vertical_offset, smallerDimension);
        // Same centring as the primary count, moved by a dimension offset so the two numbers do
        // not overlap.
        mStepCountSecondaryTextYPos = mCenterY + stepCountSecondaryTextVerticalOffset + (stepCountSecondaryTextBounds.height() / 2);

        mStepCountSecondaryCircleRadius = DisplayUtil.getPixels(getResources(), R.dimen.versus_step_count_secondary_circle_radius, smallerDimension);

        mStepCountSecondaryCircleBackgroundPaint.setColor(mSecondaryColor);
        mStepCountSecondaryCircleBackgroundPaint.setAlpha(mStepCountCircleBackgroundAlpha);
        mStepCountSecondaryCircleBackgroundPaint.setStrokeWidth(currentStepCountCircleStrokeWidth);

        mStepCountSecondaryCircleProgressPaint.setColor(mSecondaryColor);
        mStepCountSecondaryCircleProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mStepCountSecondaryCircleProgressPaint.setStrokeWidth(currentStepCountCircleStrokeWidth);

        mStepCountSecondaryCircleRect.set(mCenterX - mStepCountSecondaryCircleRadius,
                mCenterY - mStepCountSecondaryCircleRadius,
                mCenterX + mStepCountSecondaryCircleRadius,
                mCenterY + mStepCountSecondaryCircleRadius);

    }

    private void initTimeText(final float smallerDimension){
        float timeTextSize = DisplayUtil.getPixels(getResources(), R.dimen.versus_time_text_size, smallerDimension);
        mTimeTextPaint.setTextSize(timeTextSize);
        mTimeTextPaint.setColor(TIME_TEXT_COLOR);
        Rect timeTextBounds = new Rect();
        mTimeTextPaint.getTextBounds(mTimeText, 0, mTimeText.length(), timeTextBounds);

        float timeTextVerticalOffset = DisplayUtil.getPixels(getResources(), R.dimen.versus_time_text_vertical_offset, smallerDimension);

        mTimeTextYPos = mCenterY + timeTextVerticalOffset + (timeTextBounds.height() / 2);

        // Fills the time text right away so the first frame does not show the "00:00" placeholder
        // before the first time tick.
        setDisplayedTime(getTime());
        updateTimeText();
    }

    @Override
    public float ease(float time, float begin, float change, float duration) {
        // Quadratic ease-in-out: time is rescaled to 0..2 across the duration. At a quarter of the
        // duration time becomes 0.5, giving begin + change/8; at the halfway point time is exactly
        // 1, so this branch is skipped.
        if ((time /= duration / 2) < 1)
            return change / 2 * time * time + begin;

        // Second half: time is first decremented to 0..1. At the midpoint this gives begin +
        // change/2 and at the end (time 1) begin + change, so the curve is continuous.
        return -change / 2 * ((--time) * (time - 2) - 1) + begin;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final boolean isAnimating;

        // Advances the animation and reports whether a reveal is still running, choosing between
        // the two drawing paths.
        isAnimating = mTapAnimation.updateAnimation();

        if (isAnimating) {
            // Locked so onWatchFaceConfigChanged cannot repaint the snapshot bitmap while this
            // frame draws into it and composites it.
            synchronized (mTapAnimation.ANIMATION_BITMAP_LOCK) {
                drawCurrentState(canvas);

                Canvas animationCanvas = mTapAnimation.getAnimationBitmapCanvas();
                // The animation's clip paint draws arcs on both rings that grow from 12 o'clock to
                // a full circle as progress goes from 0 to 1.
                animationCanvas.drawArc(mStepCountPrimaryCircleRect,
                        STEP_COUNT_START_ANGLE,
                        mTapAnimation.getAnimationProgress() * 360,
                        false,
                        mTapAnimation.getClipPaint());

                animationCanvas.drawArc(mStepCountSecondaryCircleRect,
                        STEP_COUNT_START_ANGLE,
                        mTapAnimation.getAnimationProgress() * 360,
                        false,
                        mTapAnimation.getClipPaint());

                // Fades the area inside the inner ring a little more each frame, since the reveal
                // arcs only cover the rings themselves.
                animationCanvas.drawCircle(mCenterX, mCenterY, mStepCountSecondaryCircleRadius - mStepCountCircleStrokeWidth, mCenterClipPaint);

                // The new-theme state is already on the canvas, so what remains of the old-theme
                // bitmap is drawn over it.
                canvas.drawBitmap(mTapAnimation.getAnimationBitmap(), 0, 0, mTapAnimation.getAnimationBitmapPaint());
            }
        } else {
            drawCurrentState(canvas);
        }
    }

    private void drawCurrentState(Canvas canvas) {
        // Fills the background first; each frame repaints everything from the stored texts and
        // angles.
        canvas.drawColor(BACKGROUND_COLOR);
        canvas.drawText(mTimeText, mCenterX, mTimeTextYPos, mTimeTextPaint);

        canvas.drawText(mStepCountPrimaryText, mCenterX, mStepCountPrimaryTextYPos, mStepCountPrimaryTextPaint);
        canvas.drawText(mStepCountSecondaryText, mCenterX, mStepCountSecondaryTextYPos, mStepCountSecondaryTextPaint);
        canvas.drawCircle(mCenterX, mCenterY, mStepCountPrimaryCircleRadius, mStepCountPrimaryCircleBackgroundPaint);
        canvas.drawArc(mStepCountPrimaryCircleRect, STEP_COUNT_START_ANGLE, mStepCountPrimarySweepAngle, false, mStepCountPrimaryCircleProgressPaint);

        if (mStepCountPrimarySweepAngle >= 320){ //Don't bother punching the hole if the progress isn't making it too far around the arc.
            mStepCountPrimaryCircleProgressPaint.setColor(BACKGROUND_COLOR);
            // Past 320° the round cap of the tip can meet the start of the arc, so a 1°
            // background-coloured gap is cut just behind the tip and a 1° coloured arc redrawn
            // before it. Example: sweep 450 (150% of a goal) gives 450 % 360 - 90 - 1 = -1, a gap
            // at about 3 o'clock.
            canvas.drawArc(mStepCountPrimaryCircleRect, mStepCountPrimarySweepAngle % 360 + STEP_COUNT_START_ANGLE - 1, 1, false, mStepCountPrimaryCircleProgressPaint);
            mStepCountPrimaryCircleProgressPaint.setColor(mPrimaryColor);
            // Puts the progress paint back to the mode colour, since both the ring stroke and this
            // 1° arc use it.
            canvas.drawArc(mStepCountPrimaryCircleRect, mStepCountPrimarySweepAngle % 360 + STEP_COUNT_START_ANGLE - 2, 1, false, mStepCountPrimaryCircleProgressPaint);
        }

        canvas.drawCircle(mCenterX, mCenterY, mStepCountSecondaryCircleRadius, mStepCountSecondaryCircleBackgroundPaint);
        canvas.drawArc(mStepCountSecondaryCircleRect, STEP_COUNT_START_ANGLE, mStepCountSecondarySweepAngle, false, mStepCountSecondaryCircleProgressPaint);

        if (mStepCountSecondarySweepAngle >= 320){ //Don't bother punching the hole if the progress isn't making it too far around the arc.
            mStepCountSecondaryCircleProgressPaint.setColor(BACKGROUND_COLOR);
            canvas.drawArc(mStepCountSecondaryCircleRect, mStepCountSecondarySweepAngle % 360 + STEP_COUNT_START_ANGLE - 1, 1, false, mStepCountSecondaryCircleProgressPaint);
            mStepCountSecondaryCircleProgressPaint.setColor(mSecondaryColor);
            canvas.drawArc(mStepCountSecondaryCircleRect, mStepCountSecondarySweepAngle % 360 + STEP_COUNT_START_ANGLE - 2, 1, false, mStepCountSecondaryCircleProgressPaint);
        }
    }

    @Override
    protected void onTimeChanged(WatchFaceTime oldTime, WatchFaceTime newTime) {
        super.onTimeChanged(oldTime, newTime);

        if (newTime.hasTimeZoneChanged(oldTime)) {
            TimeZone timeZone = TimeZone.getTimeZone(newTime.timezone);
            mTimeFormat12.setTimeZone(timeZone);
            mTimeFormat24.setTimeZone(timeZone);
        }

        // Only a minute or hour change rewrites the text, so the half-second ticks in between do
        // no formatting.
        if (newTime.hasMinuteChanged(oldTime) || newTime.hasHourChanged(oldTime)) {
            setDisplayedTime(newTime);
            updateTimeText();
        }

        if (newTime.hasMinuteChanged(oldTime) || newTime.hasHourChanged(oldTime) || newTime.hasDateChanged(oldTime)) {
            // Refreshes the rings from the cached models first; new counts requested on the next
            // line arrive through the data listeners.
            updateStepCount();
            requestStepData();
        }
    }

    private void setDisplayedTime(WatchFaceTime timeStamp) {
        mDate.setTime(timeStamp.toMillis(false));
    }

    private void updateTimeText() {
        mTimeText = is24HourFormat() ? mTimeFormat24.format(mDate) : mTimeFormat12.format(mDate);
    }

    private synchronized void updateStepCount() {
        // A zero goal would divide by zero, so nothing changes and the old texts and angles stay.
        // Example: 7500 steps with a goal of 10000 gives 0.75 × 360 = 270°.
        if (mStepGoal != 0) {
            int primaryStepCount = 0;
            int secondaryStepCount = 0;

            // A model that has not arrived yet, or was cleared after a compare-day change, counts
            // as 0 steps.
            if (mFitModel != null) {
                primaryStepCount = mFitModel.getCurrentStepCount();
            }

            if (mFitHistoryModel != null) {
                secondaryStepCount = mFitHistoryModel.getStepCount();
            }

            mStepCountPrimaryText = Integer.toString(primaryStepCount);
            mStepCountPrimarySweepAngle = (primaryStepCount / mStepGoal) * 360;

            mStepCountSecondaryText = Integer.toString(secondaryStepCount);
            mStepCountSecondarySweepAngle = (secondaryStepCount / mStepGoal) * 360;
        }
    }

    @Override
    public void onWatchModeChanged(WatchMode watchMode) {
        // Interactive and ambient share the recolouring below; any other mode is handled as
        // low-bit.
        if (watchMode == WatchMode.INTERACTIVE || watchMode == WatchMode.AMBIENT) {
            if (watchMode == WatchMode.INTERACTIVE){
                mPrimaryColor = mCurrentTheme.primaryColor;
                mSecondaryColor = mCurrentTheme.secondaryColor;

                mStepCountPrimaryCircleProgressPaint.setShader(null);
            }

            else if (watchMode == WatchMode.AMBIENT){
                mPrimaryColor = AMBIENT_PRIMARY_COLOR;
                mSecondaryColor = AMBIENT_SECONDARY_COLOR;

                mStepCountPrimaryCircleProgressPaint.setShader(null);
            }

            // Every paint is recoloured from the chosen pair; background alpha is reapplied
            // because setColor resets it.
            mStepCountPrimaryTextPaint.setColor(mPrimaryColor);
            mStepCountPrimaryCircleBackgroundPaint.setColor(mPrimaryColor);
            mStepCountPrimaryCircleBackgroundPaint.setAlpha(mStepCountCircleBackgroundAlpha);
            mStepCountPrimaryCircleProgressPaint.setColor(mPrimaryColor);

            mStepCountSecondaryTextPaint.setColor(mSecondaryColor);
            mStepCountSecondaryCircleBackgroundPaint.setColor(mSecondaryColor);
            mStepCountSecondaryCircleBackgroundPaint.setAlpha(mStepCountCircleBackgroundAlpha);
            mStepCountSecondaryCircleProgressPaint.setShader(null);
            mStepCountSecondaryCircleProgressPaint.setColor(mSecondaryColor);
        }

        else {//low bit
            // Low-bit colours come straight from constants; mPrimaryColor and mSecondaryColor keep
            // their previous values here.
            mStepCountPrimaryTextPaint.setColor(LOW_BIT_PROGRESS_COLOR);

            mStepCountPrimaryCircleBackgroundPaint.setColor(LOW_BIT_BACKGROUND_COLOR);

            // The tile shader replaces the flat progress colour so progress is shown by a pattern.
            mStepCountPrimaryCircleProgressPaint.setShader(mLowBitProgressShader);

            mStepCountSecondaryTextPaint.setColor(LOW_BIT_PROGRESS_COLOR);

            mStepCountSecondaryCircleBackgroundPaint.setColor(LOW_BIT_BACKGROUND_COLOR);

            mStepCountSecondaryCircleProgressPaint.setShader(mLowBitProgressShader);
        }
    }

    @Override
    protected void on24HourFormatChanged(boolean is24HourFormat) {
        updateTimeText();
    }

    @Override
    protected void onTapCommand(@WatchFaceService.TapType int tapType, int x, int y, long eventTime) {
        switch (tapType) {
            case WatchFaceService.TAP_TYPE_TAP:
                // The tap position is handed to the animation before the theme change that will
                // start the reveal.
                mTapAnimation.onTap(x, y);
                themeForward();
                break;
            default:
                super.onTapCommand(tapType, x, y, eventTime);
                break;
        }
    }

    @Override
    public void onWatchFaceConfigChanged(DataMap configKeysAndValues) {
        // Read on every config change, falling back to the default goal, and applied to the rings
        // at once.
        mStepGoal = configKeysAndValues.getInt(Constants.Versus.PREF_STEP_GOAL, Constants.Versus.DEFAULT_STEP_GOAL);
        updateStepCount();

        int newTheme = configKeysAndValues.getInt(Constants.Versus.PREF_COLOR_THEME, Constants.Versus.DEFAULT_COLOR_THEME);
        // Recolouring and a reveal happen only when the pushed ordinal differs from the current
        // theme.
        if(newTheme != mCurrentTheme.ordinal()){
            synchronized (mTapAnimation.ANIMATION_BITMAP_LOCK) {
                mTapAnimation.tryAnimatingForTap();
                // When the animation flags its bitmap as invalid, it is cleared to transparent and
                // the current state, still in the old theme, is drawn into it, so the reveal
                // uncovers the new colours beneath.
                if (mTapAnimation.isAnimationBitmapInvalid()) {
                    mTapAnimation.setIsAnimationBitmapInvalid(false);
                    mTapAnimation.getAnimationBitmapCanvas().drawColor(0xFFFFFFFF, PorterDuff.Mode.CLEAR);
                    drawCurrentState(mTapAnimation.getAnimationBitmapCanvas());
                }

                // Ordinals index the unsorted enum, not mThemes, so values() is used here.
                mCurrentTheme = VersusTheme.values()[newTheme];

                // Applies the new theme's colours to every paint for whichever mode the watch is
                // in.
                onWatchModeChanged(getCurrentWatchMode());
            }
        }

        // Finds where the active theme sits in the sorted array so the next tap continues from it;
        // if no ordinal matches, the index stays unchanged.
        for(int i=0; i<mThemes.length; i++){
            if(newTheme==mThemes[i].ordinal()){
                mLastThemeIndex=i;
            }
        }

        int compareDay = configKeysAndValues.getInt(Constants.Versus.PREF_COMPARE_DAY, Constants.Versus.DEFAULT_COMPARE_DAY);
        if (compareDay != mCompareDay) {
            mCompareDay = compareDay;
            // Cleared so the inner ring shows 0 until the new day's data arrives, rather than the
            // count of the previous compared day.
            mFitHistoryModel = null;
            updateStepCount();
            requestStepData();
        }

        // Redraws once after all settings are applied, even if nothing changed.
        invalidate();
    }

    private WatchDataListener<FitHistoryModel> mFitHistoryDataListener = new WatchDataListener<FitHistoryModel>() {
        @Override
        public void onWatchDataUpdated(FitHistoryModel fitHistoryModel) {
            // Compared before replacing the stored model; only a real change in the count asks for
            // a redraw.
            boolean dataChanged = didHistoryModelChange(fitHistoryModel, mFitHistoryModel);

            // The model and angles are updated even when the count is the same.
            mFitHistoryModel = fitHistoryModel;
            updateStepCount();

            if (dataChanged) {
                invalidate();
            }
        }

        @Override
        public void onPermissionGranted() {
        }

        @Override
        public void onPermissionDenied() {
        }
    };

    private WatchDataListener<FitModel> mFitDataListener = new WatchDataListener<FitModel>() {
        @Override
        public void onWatchDataUpdated(FitModel fitModel) {
            // Same flow as the history listener, for today's step count.
            boolean dataChanged = didModelChange(fitModel, mFitModel);

            mFitModel = fitModel;
            updateStepCount();

            if (dataChanged) {
                invalidate();
            }
        }

        @Override
        public void onPermissionGranted() {
        }

        @Override
        public void onPermissionDenied() {
        }
    };

    private boolean didModelChange(FitModel newFitModel, FitModel oldFitModel) {
        boolean changed;

        // The same reference (including both null) means no change; two models with equal counts
        // also count as unchanged; any null-to-model or model-to-null switch counts as a change.
        if (newFitModel == oldFitModel) {
            changed = false;
        } else if (newFitModel != null && oldFitModel != null &&
                newFitModel.getCurrentStepCount() == oldFitModel.getCurrentStepCount()) {
            changed = false;
        } else {
            changed = true;
        }

        return changed;
    }

    private boolean didHistoryModelChange(FitHistoryModel newFitModel, FitHistoryModel oldFitModel) {
        boolean changed;

        if (newFitModel == oldFitModel) {
            changed = false;
        } else if (newFitModel != null && oldFitModel != null &&
                newFitModel.getStepCount() == oldFitModel.getStepCount()) {
            changed = false;
        } else {
            changed = true;
        }

        return changed;
    }

    private void requestStepData() {
        mFitClient.requestDailyTotalStepCount();

        Calendar cal = Calendar.getInstance();
        // Moves back whole 24-hour blocks to the same time of day. Example: at 14:30 with
        // mCompareDay 0 the end is yesterday 14:30; with 1 it is two days ago at 14:30.
        cal.add(Calendar.HOUR, -(24 * (mCompareDay + 1)));
        long endTime = cal.getTimeInMillis();

        // The start is midnight of that same day, so the history total covers the part of that day
        // up to the current time.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long startTime = cal.getTimeInMillis();

        // Needs both clients to exist, so this must not run before onLayout has created them.
        mFitHistoryClient.requestHistoricalData(startTime, endTime, null);
    }

    @Override
    public void onFitHistoryStatusChanged(int status) {
        // Only status 1 triggers a new data request; any other status is ignored.
        if (status == 1) {
            requestStepData();
        }
    }

    @Override
    public void onAnimationStarted(long animationDurationMilliseconds) {
        // Switches to continuous redraws so each reveal frame is drawn.
        startPresentingWithUpdateRate(UpdateRate.CONTINUOUS.millis, false);
    }

    @Override
    public void onAnimationNotRunning() {
        // Goes back to the half-second interactive rate once no reveal is running.
        startPresentingWithUpdateRate(UpdateRate.HALF_SECOND.millis, true);
    }
}
