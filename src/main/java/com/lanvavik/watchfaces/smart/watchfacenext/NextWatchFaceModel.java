/*
 * Holds the layout, paints and display state for a calendar-driven watch face that counts down to
 * the next event and shows its title, or falls back to a no-data view when no event is close
 * enough. sizeChanged loads every dimension, fills the color-to-gradient table and then calls init
 * to build paints, shaders and an off-screen mask bitmap, so it has to run before any state
 * update. updateEvents scans the event list to pick the next event, count the events grouped with
 * it and refresh the remaining time span. updateState then classifies the face (normal, peek, no
 * data) and the countdown (hours and minutes, seconds, now), and when the digits or state change,
 * or a redraw is forced, it redraws the countdown into the mask bitmap and recomputes the title
 * lines and their positions. The apply*Settings methods swap shaders for each watch mode and force
 * an update, and the drawing side reads the results back through the getters.
 */
package com.lanvavik.watchfaces.smart.watchfacenext;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;

import com.lanvavik.clockwise.common.WatchMode;
import com.lanvavik.clockwise.wearable.WatchFace;
import com.lanvavik.clockwise.wearable.data.calendar.CalendarEvent;
import com.lanvavik.watchfaces.common.wearable.legacy.UpdateRate;
import com.lanvavik.watchfaces.common.wearable.legacy.WatchFaceModel;
import com.lanvavik.watchfaces.common.wearable.legacy.WatchTime;
import com.lanvavik.watchfaces.common.wearable.paint.WatchFaceFillPaint;
import com.lanvavik.watchfaces.common.wearable.paint.WatchFaceTextPaint;
import com.lanvavik.watchfaces.common.wearable.util.DisplayUtil;
import com.lanvavik.watchfaces.common.wearable.util.TextUtil;
import com.lanvavik.watchfaces.smart.R;
import com.wnafee.vector.compat.VectorDrawable;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Inherits getFaceWidth, getFaceHeight, getContext, isRound and isCardVisible from WatchFaceModel,
 * and all geometry and mode decisions below are built on these.
 */
public class NextWatchFaceModel extends WatchFaceModel {

    /**
     * Font family names handed to WatchFaceTextPaint: the condensed one backs the bold "now"
     * labels and the light one backs every other text paint.
     */
    private static final String FONT_PROP_NORMAL = "sans-serif-condensed";
    private static final String FONT_PROP_LIGHT = "sans-serif-light";

    public static final int COLOR_LOWBIT_BACKGROUND = Color.BLACK;

    public static final int COLOR_CURRENT_TIME_TEXT = Color.WHITE;
    public static final int COLOR_CURRENT_TIME_BOX_BACKGROUND = 0x42000000;

    public static final int COLOR_TIME_TEXT = Color.WHITE;

    /**
     * The no-data colors are applied to their paints in init and reach the no-data renderer
     * through the getNoData*Paint getters.
     */
    public static final int COLOR_NODATA_HANDS = Color.WHITE;
    public static final int COLOR_NODATA_SECOND_HAND = 0xFFE51C23;
    public static final int COLOR_NODATA_BACKGROUND = 0xFF212121;
    public static final int COLOR_NODATA_TICKS = 0xFF616161;

    public static final int COLOR_AMBIENT_GRADIENT_BOTTOM = 0xFF000000;
    public static final int COLOR_AMBIENT_GRADIENT_TOP = 0xFF404040;
    /**
     * Fraction of the face height over which the ambient background blends from top to bottom; for
     * a 320 px face the gradient ends at 265.6 px, and CLAMP keeps the bottom color below that.
     */
    public static final float GRADIENT_SIZE = 0.83f;

    /**
     * Used as a key in mColorsToGradients, so a color with no exact entry can still resolve to
     * this entry when it is the nearest match.
     */
    public static final int COLOR_INTERACTIVE_FALLBACK = 0xFF9A99FF;

    /**
     * Added to the width budget for the first title line in normal mode, so a title a few pixels
     * too wide still fits on one line instead of wrapping.
     */
    public static final float TEXT_WRAPPING_GRACE_PIXELS = 5f;
    //This should be used to denote events occurring in a grouped set
    public static final long EVENT_GROUPING_TOLERANCE_MS = 1000L * 60L * 1L; // 1 minute
    //Events that started more than 5 minutes ago are no longer shown as the next event
    public static final long MAXIMUM_EVENT_AGE_MS = 1000L * 60L * 5L; // 5 minutes
    //If the next event occurring is 10 days from now, you should be in NO DATA state
    public static final long MAXIMUM_EVENT_DISTANCE_MS = 1000L * 60L * 60L * 24L * 10L;
    //If the next event you have is more than 6 hours away, you should be in NO DATA state
    public static final long MAXIMUM_ACTIVE_EVENT_DISTANCE_MS = 1000L * 60L * 60L * 6L;

    /**
     * The face starts at UNKNOWN, so the first updateUIState call always sees a state change and
     * draws.
     */
    public static int NEXT_STATE_UNKNOWN = 0;
    public static int NEXT_STATE_NORMAL = 1;
    public static int NEXT_STATE_PEEK = 2;
    public static int NEXT_STATE_NODATA = 3;

    /**
     * Countdown sub-states picked in updateState from mTimeSpanUntilNextEvent: at or below zero is
     * NOW, a positive hour count is HOURS_MINUTES, anything else is SECONDS.
     */
    public static int NEXT_EVENT_STATE_UNKNOWN = 0;
    public static int NEXT_EVENT_STATE_HOURS_MINUTES = 1;
    public static int NEXT_EVENT_STATE_SECONDS = 2;
    public static int NEXT_EVENT_STATE_NOW = 3;

    // Animation
    private Bitmap mMaskTimeBitmap; //Used to mask off any unwanted overdraw for the face
    /**
     * The two small views show hours and minutes, or days and hours in no-data mode, and the large
     * view shows minutes or seconds once less than an hour remains. Every view draws into
     * mMaskTimeBitmapCanvas rather than onto the screen.
     */
    private NextMaskedTextView mSmallMinuteMaskedTextView;
    private NextMaskedTextView mSmallHourMaskedTextView;
    private NextMaskedTextView mLargeMinuteSecondMaskedTextView;
    /**
     * Replaced with dimension-based bounds in sizeChanged; the zero rectangle only applies before
     * the first size change.
     */
    private RectF mCurrentTimeBoxBounds = new RectF(0, 0, 0, 0);
    /**
     * Only stored and returned here; no method in this class reads it to decide anything.
     */
    private boolean mIsDrawingCurrentTime = true;
    private float mCurrentTimeVerticalShift;
    private float mCurrentTimeBoxCornerRadius;
    /**
     * Holds "00:00" until the first updateState call formats the real clock time.
     */
    private String mCurrentTimeText="00:00";

    /**
     * Null whenever no "+N other events" line should appear; getCurrentVerticalTextOffset and
     * updateNormalMode both branch on that null.
     */
    private String mCurrentGroupedEventsText;
    /**
     * How many other events start within EVENT_GROUPING_TOLERANCE_MS of the next event, excluding
     * the next event itself, so 0 means it stands alone.
     */
    private int mGroupedEventCount = 0;
    /**
     * Cap on first-line characters, applied only when a title has no space to break at and more
     * characters than this would fit.
     */
    private int mNumberOfCharactersInFirstLineAllowed = 13;

    // Events
    public HashMap<Integer, NextGradientDefinition> mColorsToGradients = new HashMap<>(12);
    /**
     * Replaced wholesale by setCalendarEvents and scanned in list order by updateEvents; a null or
     * empty list counts as having no events.
     */
    private List<CalendarEvent> mCalendarEvents = new ArrayList<>();
    /**
     * Compared by reference in updateEvents, so a new but equal CalendarEvent instance still
     * counts as a change of event.
     */
    private CalendarEvent mNextEvent = null;
    /**
     * The title to display, with the next_until prefix while the event is more than a second away;
     * null when there is no event.
     */
    private String mNextEventTitle = null;
    /**
     * Remaining time until the next event start, refreshed on every updateEvents pass and set to 0
     * when the event is cleared.
     */
    private NextTimeSpan mTimeSpanUntilNextEvent = new NextTimeSpan();
    /**
     * Wall-clock time of the latest updateEvents pass, used as "now" when filtering events in both
     * scan loops.
     */
    private long mLastUpdateTimestamp = 0;

    // Paints
    private Paint mFacePaint = new WatchFaceFillPaint();
    /**
     * Kept separate from the peek paint because the two take different text sizes in init.
     */
    private Paint mNowTextPaint = new WatchFaceTextPaint(FONT_PROP_NORMAL, Typeface.BOLD,  Paint.Align.LEFT);
    private Paint mNowTextPaintPeek = new WatchFaceTextPaint(FONT_PROP_NORMAL, Typeface.BOLD,  Paint.Align.LEFT);
    private Paint mGroupedEventsTextPaint =  new WatchFaceTextPaint(FONT_PROP_LIGHT,  Typeface.NORMAL, Paint.Align.LEFT) ;
    private Paint mEventDescriptionTextPaint =   new WatchFaceTextPaint(FONT_PROP_LIGHT,  Typeface.NORMAL, Paint.Align.LEFT);
    /**
     * Its shader is rebuilt by applyGradientToDescriptionText on each normal-mode redraw, while
     * the peek and no-data variants keep the fixed shaders set in init.
     */
    private Paint mEventDescriptionTextPaintWithGradient =  new WatchFaceTextPaint(FONT_PROP_LIGHT,  Typeface.NORMAL, Paint.Align.LEFT);
    private Paint mEventDescriptionTextPaintWithGradientPeek =  new WatchFaceTextPaint(FONT_PROP_LIGHT,  Typeface.NORMAL, Paint.Align.LEFT);
    private Paint mEventDescriptionTextPaintWithGradientNoData =  new WatchFaceTextPaint(FONT_PROP_LIGHT,  Typeface.NORMAL, Paint.Align.LEFT);
    private Paint mEventDescriptionTextPaintNoData =   new WatchFaceTextPaint(FONT_PROP_LIGHT,  Typeface.NORMAL, Paint.Align.LEFT);
    private Paint mCurrentTimeTextPaint =   new WatchFaceTextPaint(FONT_PROP_LIGHT,  Typeface.NORMAL, Paint.Align.CENTER);
    private Paint mCurrentTimeBoxPaint = new WatchFaceFillPaint();
    private Paint mNoDataFacePaint = new WatchFaceFillPaint();
    private Paint mNoDataTickPaint = new WatchFaceFillPaint();
    private Paint mNoDataHandPaint = new WatchFaceFillPaint();
    private Paint mNoDataSecondHandPaint = new WatchFaceFillPaint();
    private Paint mNoDataEventDescriptionPaint =   new WatchFaceTextPaint(FONT_PROP_LIGHT,  Typeface.NORMAL, Paint.Align.LEFT);
    /**
     * Built in init and set on mFacePaint only in ambient mode.
     */
    private LinearGradient mAmbientBackgroundGradientShader;
    /**
     * Diagonal stripe shader put on the time text paints in low-bit mode.
     */
    private LinearGradient mAmbientTextGradientShader;
    /**
     * Bound to mMaskTimeBitmap in init; every countdown draw and clear in the update methods goes
     * through this canvas.
     */
    private Canvas mMaskTimeBitmapCanvas = new Canvas();
    /**
     * Starts true and changes only through setHasPermission; nothing here changes layout based on
     * it.
     */
    private boolean mHasPermission = true;
    private VectorDrawable mNoPermissionIcon;
    private String mNoPermissionText;
    private Paint mNoPermissionTextPaint = new WatchFaceTextPaint(FONT_PROP_LIGHT,  Typeface.NORMAL, Paint.Align.LEFT);
    private PointF mNoPermissionTextBottomLeftPoint = new PointF();
    private PointF mNoPermissionIconCenterLeftPoint = new PointF();

    // State Logic
    private NextTimeSpan mPreviousUpdateTimeSpan = new NextTimeSpan(); //Used to only update text in the mask when absolutely necessary (like when the time or the state changes)
    /**
     * Both fields are updated together only at the end of a redraw in updateUIState, so they
     * always describe what the mask bitmap currently shows.
     */
    private int mCurrentState = NEXT_STATE_UNKNOWN;
    private int mCurrentEventState = NEXT_EVENT_STATE_UNKNOWN;

    //Used to make changes in the UI based on state, but only if necessary
    private PointF mCurrentGroupedEventsPosition = new PointF(0, 0);
    /**
     * The getters hand out these same PointF instances, which the update methods change in place,
     * so a caller holding one sees later layout changes.
     */
    private PointF mCurrentTitlePositionLine1 = new PointF(0, 0);
    private String mCurrentTitleLine1;
    private PointF mCurrentTitlePositionLine2 = new PointF(0, 0);
    private String mCurrentTitleLine2;

    //Setting Text sizes and scales
    private float mEventDescriptionSecondLineGradientSize;
    /**
     * All sizes below come from dimension resources in sizeChanged and stay at 0f before that;
     * init reads several of them, which is why sizeChanged calls init only after loading them.
     */
    private float mTimeTextSizeSmall;
    private float mTimeTextSizeSmallNoData;
    private float mTimeTextSizeLarge;
    private float mTimeTextSizePeekSmallSquare;
    private float mTimeTextSizePeekSmallRound;
    private float mTimeTextSizePeekLarge;
    private float mEventDescriptionSecondLineGradientSizeNoData;
    private float mUnitTextSizeNormal;
    private float mUnitTextSizeNormalNoData;
    private float mUnitTextSizePeek;
    private int mUnitMaskSize;
    private int mUnitMaskSizePeek;
    private float mNowTextSize;
    private float mNowTextSizePeek;
    private float mGroupedEventsTextSize;
    private float mEventTextSizeNormal;
    private float mEventTextSizeNow;
    private float mEventTextSizePeek;
    private float mNoDataEventDescriptionTextSize;
    private float mTimeEventVerticalMargin;
    private float mEventDescriptionTextHorizontalMarginLargeTime;
    private float mEventDescriptionTextHorizontalMarginSmallTime;
    private float mEventDescriptionTextHorizontalMarginNow;
    private float mEventDescriptionTextHorizontalMarginPeek;
    private float mEventDescriptionTextHorizontalMarginNoData;
    private float mNowTextPositionPeekLeft;
    private float mEventDescriptionTextLineSpacing;
    private float mEventDescriptionTextLineSpacingNow;
    private float mEventDescriptionTextLineSpacingNoData;
    private float mEventDescriptionTextLineSpacingPeek;
    private float mGroupedEventsVerticalShift;
    private float mAmbientTextLineStrokeWidth; //For changing gradient
    private float mNowTextPositionBottom;
    private float mCurrentTimeVerticalShiftLargeSquare;
    private float mCurrentTimeVerticalShiftSmallSquare;
    private float mCurrentTimeVerticalShiftLargeRound;
    private float mCurrentTimeVerticalShiftSmallRound;
    private float mCurrentTimeVerticalShiftPeekSquare;
    private float mCurrentTimeVerticalShiftPeekRound;

    /**
     * Horizontal gap between the no-data hour view and the minute view that follows it.
     */
    private float mNoDataMinuteHourSpacing;
    /**
     * Right-bottom anchors passed to setPosition on the masked views; each *Round variant shares
     * its x dimension with the square one and differs only in the bottom value.
     */
    private PointF mPositionLargeTimeRightBottom;
    private PointF mPositionSmallTimeHourRightBottom;
    private PointF mPositionSmallTimeMinuteRightBottom;
    private PointF mPositionPeekLargeTimeRightBottom;
    private PointF mPositionPeekSmallTimeHourRightBottom;
    private PointF mPositionPeekSmallTimeMinuteRightBottom;
    private PointF mPositionPeekLargeTimeRightBottomRound;
    private PointF mPositionPeekSmallTimeHourRightBottomRound;
    private PointF mPositionPeekSmallTimeMinuteRightBottomRound;
    private PointF mPositionPeekEventTextLeftBottom;
    private PointF mPositionPeekEventTextLeftBottomRound;
    private PointF mPositionNoDataEventDescription;
    private PointF mPositionNoDataEventDescriptionHour;
    private PointF mPositionNoDataEventDescriptionMinute;


    // No Data Face
    private float mNodataTickSmallLength;
    /**
     * No-data hand and tick geometry, read by the no-data renderer through the getNodata* getters.
     */
    private float mNodataSecondLength;
    private float mNodataMinuteLength;
    private float mNodataHourLength;
    private float mNodataMinuteWidth;
    private float mNodataHourWidth;
    private float mNodataTickEdgeMargin;
    private float mNodataTickLargeLength;
    private float mNodataTickGap;
    /**
     * Created once, the first time sizeChanged runs, and refreshed from this model on every later
     * size change.
     */
    private NextNoDataPseudoRenderer mNoDataRenderer;

    private float mNoPermissionIconWidth;
    private float mNoPermissionIconHeight;
    private float mNoPermissionTapTargetPadding;
    private float mNoPermissionTextSize;

    /**
     * Returns the live list reference rather than a copy, so changes to it affect the next
     * updateEvents pass.
     */
    public List<CalendarEvent> getCalendarEvents() {
        return mCalendarEvents;
    }
    public Paint getNoDataFacePaint() {
        return mNoDataFacePaint;
    }
    public float getNodataTickEdgeMargin() {
        return mNodataTickEdgeMargin;
    }
    public float getNodataTickSmallLength() {
        return mNodataTickSmallLength;
    }
    public float getNodataTickGap() {
        return mNodataTickGap;
    }
    public float getNodataTickLargeLength() {
        return mNodataTickLargeLength;
    }
    public Paint getNoDataTickPaint() {
        return mNoDataTickPaint;
    }
    public Paint getNoDataSecondHandPaint() {
        return mNoDataSecondHandPaint;
    }
    public float getNodataSecondLength() {
        return mNodataSecondLength;
    }
    public Paint getNoDataHandPaint() {
        return mNoDataHandPaint;
    }
    public float getNodataHourWidth() {
        return mNodataHourWidth;
    }
    public float getNodataMinuteWidth() {
        return mNodataMinuteWidth;
    }
    public float getNodataHourLength() {
        return mNodataHourLength;
    }
    public float getNodataMinuteLength() {
        return mNodataMinuteLength;
    }
    public Paint getFacePaint() {
        return mFacePaint;
    }
    public Bitmap getMaskTimeBitmap() {
        return mMaskTimeBitmap;
    }
    public PointF getCurrentTitlePositionLine1() {
        return mCurrentTitlePositionLine1;
    }
    public PointF getCurrentTitlePositionLine2() {
        return mCurrentTitlePositionLine2;
    }
    public String getCurrentTitleLine1() {
        return mCurrentTitleLine1;
    }
    public String getCurrentTitleLine2() {
        return mCurrentTitleLine2;
    }
    /**
     * No-data mode gets its own paint; normal and peek share the base paint, whose text size
     * updateNormalMode or updatePeekMode last set.
     */
    public Paint getCurrentEventDescriptionPaintLine1() {
        Paint curPaint = mEventDescriptionTextPaint;
        if(mCurrentState == NEXT_STATE_NODATA) {
            curPaint = mEventDescriptionTextPaintNoData;
        }
        return curPaint;
    }
    /**
     * Each state has its own second-line paint because each carries a different gradient shader:
     * rebuilt per redraw for normal mode, fixed in init for peek and no data.
     */
    public Paint getCurrentEventDescriptionPaintLine2 () {
        Paint curPaint = mEventDescriptionTextPaintWithGradient;
        if(mCurrentState == NEXT_STATE_NODATA) {
            curPaint = mEventDescriptionTextPaintWithGradientNoData;
        } else if (mCurrentState == NEXT_STATE_PEEK) {
            curPaint = mEventDescriptionTextPaintWithGradientPeek;
        }
        return curPaint;
    }
    public String getCurrentGroupedEventsText() {
        return mCurrentGroupedEventsText;
    }
    public PointF getCurrentGroupedEventsPosition() {
        return mCurrentGroupedEventsPosition;
    }
    /**
     * Moves the title block up by the grouped-events shift when a "+N" line is present, for
     * example -12 px for a 12 px shift, and 0 otherwise.
     */
    public float getCurrentVerticalTextOffset () {
        return mCurrentGroupedEventsText != null ? -1 * mGroupedEventsVerticalShift : 0;
    }
    public Paint getGroupedEventsTextPaint() {
        return mGroupedEventsTextPaint;
    }
    public NextNoDataPseudoRenderer getNoDataRenderer(){
        return mNoDataRenderer;
    }
    public CalendarEvent getNextEvent() {
        return mNextEvent;
    }
    /**
     * Stores the reference only; nothing is recomputed until the next updateEvents call.
     */
    public void setCalendarEvents(List<CalendarEvent> calendarEvents) {
        mCalendarEvents = calendarEvents;
    }

    public void setDrawingCurrentTime(boolean isDrawingCurrentTime) {
        mIsDrawingCurrentTime = isDrawingCurrentTime;
    }
    public boolean isDrawingCurrentTime() {
        return mIsDrawingCurrentTime;
    }
    public RectF getCurrentTimeBoxBounds() {
        return mCurrentTimeBoxBounds;
    }
    public float getCurrentTimeBoxCornerRadius() {
        return mCurrentTimeBoxCornerRadius;
    }
    public Paint getCurrentTimeBoxPaint() {
        return mCurrentTimeBoxPaint;
    }
    public Paint getCurrentTimeTextPaint() {
        return mCurrentTimeTextPaint;
    }
    public float getCurrentTimeVerticalShift() {
        return mCurrentTimeVerticalShift;
    }
    public String getCurrentTimeText () {
        return mCurrentTimeText;
    }

    public boolean hasPermission() {
        return mHasPermission;
    }
    public void setHasPermission(boolean hasPermission) {
        mHasPermission = hasPermission;
    }
    public VectorDrawable getNoPermissionIcon() {
        return mNoPermissionIcon;
    }
    public float getNoPermissionTapTargetPadding() {
        return mNoPermissionTapTargetPadding;
    }
    public String getNoPermissionText() {
        return mNoPermissionText;
    }
    public PointF getNoPermissionTextBottomLeftPoint() {
        return mNoPermissionTextBottomLeftPoint;
    }
    public Paint getNoPermissionTextPaint() {
        return mNoPermissionTextPaint;
    }
    public PointF getNoPermissionIconCenterLeftPoint() {
        return mNoPermissionIconCenterLeftPoint;
    }

    /**
     * Builds paints, shaders, the mask bitmap and the no-permission assets from the sizes loaded
     * in sizeChanged, which calls this at its end. It recreates all three masked text views and a
     * blank mask bitmap, so whatever they showed before is gone until the next redraw.
     */
    @Override
    public void init(WatchFace watchFace) {

        mSmallMinuteMaskedTextView = new NextMaskedTextView();
        mSmallHourMaskedTextView = new NextMaskedTextView();
        mLargeMinuteSecondMaskedTextView = new NextMaskedTextView();

        // Both the digit paint and the unit paint of each view get the time color, because the
        // unit letters are drawn with their own paint.
        mLargeMinuteSecondMaskedTextView.getTextPaint().setColor(COLOR_TIME_TEXT);
        mSmallHourMaskedTextView.getTextPaint().setColor(COLOR_TIME_TEXT);
        mSmallMinuteMaskedTextView.getTextPaint().setColor(COLOR_TIME_TEXT);
        mLargeMinuteSecondMaskedTextView.getUnitPaint().setColor(COLOR_TIME_TEXT);
        mSmallHourMaskedTextView.getUnitPaint().setColor(COLOR_TIME_TEXT);
        mSmallMinuteMaskedTextView.getUnitPaint().setColor(COLOR_TIME_TEXT);

        mNowTextPaint.setColor(Color.WHITE);
        // These sizes are only meaningful because sizeChanged has already filled the size fields
        // before it calls init.
        mNowTextPaint.setTextSize(mNowTextSize);
        mNowTextPaintPeek.setColor(Color.WHITE);
        mNowTextPaintPeek.setTextSize(mNowTextSizePeek);
        mNoDataEventDescriptionPaint.setTextSize(mNoDataEventDescriptionTextSize);
        mGroupedEventsTextPaint.setColor(Color.WHITE);
        mGroupedEventsTextPaint.setTextSize(mGroupedEventsTextSize);

        mEventDescriptionTextPaint.setSubpixelText(true);
        mEventDescriptionTextPaint.setTextSize(mEventTextSizeNormal);
        mEventDescriptionTextPaint.setColor(Color.WHITE);

        mEventDescriptionTextPaintNoData.setSubpixelText(true);
        mEventDescriptionTextPaintNoData.setTextSize(mNoDataEventDescriptionTextSize);
        mEventDescriptionTextPaintNoData.setColor(Color.WHITE);


        // Copies subpixel setting, size and color from the base paint so the second line matches
        // the first; updateNormalMode keeps the size in step on later redraws.
        mEventDescriptionTextPaintWithGradient.setSubpixelText(mEventDescriptionTextPaint.isSubpixelText());
        mEventDescriptionTextPaintWithGradient.setTextSize(mEventDescriptionTextPaint.getTextSize());
        mEventDescriptionTextPaintWithGradient.setColor(mEventDescriptionTextPaint.getColor());

        // The peek gradient ends at the right margin and starts one gradient width before it; for
        // a 320 px face, a 20 px margin and a 40 px gradient it runs from x=260 to x=300, and
        // CLAMP holds the end colors outside that range.
        float gradientStartX = getFaceWidth() - mEventDescriptionTextHorizontalMarginPeek - mEventDescriptionSecondLineGradientSize;
        float gradientEndX = gradientStartX + mEventDescriptionSecondLineGradientSize;
        LinearGradient eventDescriptionSecondLineGradientMaskShader = new LinearGradient(gradientStartX, 0, gradientEndX, 0, new int[]{Color.WHITE, 0x00FFFFFF}, new float[] {0, 1}, Shader.TileMode.CLAMP);
        mEventDescriptionTextPaintWithGradientPeek.setShader(eventDescriptionSecondLineGradientMaskShader);

        // Same construction as the peek gradient, using the no-data margin and no-data gradient
        // width.
        gradientStartX = getFaceWidth() - mEventDescriptionTextHorizontalMarginNoData - mEventDescriptionSecondLineGradientSizeNoData;
        gradientEndX = gradientStartX + mEventDescriptionSecondLineGradientSizeNoData;
        mEventDescriptionTextPaintWithGradientNoData.setShader(new LinearGradient(gradientStartX, 0, gradientEndX, 0, new int[]{Color.WHITE, 0x00FFFFFF}, new float[] {0, 1}, Shader.TileMode.CLAMP));

        // The mask covers the full width but only the top three quarters of the face, truncated to
        // int; a 320x320 face gives a 320x240 bitmap, and anything drawn into it below that height
        // is dropped.
        float maximumTimeHeight = this.getFaceHeight()* 0.75f;
        mMaskTimeBitmap = Bitmap.createBitmap((int) getFaceWidth(), (int) maximumTimeHeight, Bitmap.Config.ARGB_8888);
        mMaskTimeBitmapCanvas.setBitmap(mMaskTimeBitmap);

        // Vertical gradient from the top color at y=0 to the bottom color at GRADIENT_SIZE of the
        // face height.
        mAmbientBackgroundGradientShader = new LinearGradient(0, 0, 0, getFaceHeight() * GRADIENT_SIZE, new int[] {COLOR_AMBIENT_GRADIENT_TOP, COLOR_AMBIENT_GRADIENT_BOTTOM}, new float[] {0, 1}, Shader.TileMode.CLAMP);

        // Each stripe period is twice the stroke width; with a 2 px stroke the period is 4 and the
        // white band covers positions 0 to 0.25 of it, the rest transparent, with REPEAT tiling
        // the pattern along the diagonal from (4,0) to (0,4).
        float totalGradientWidth = mAmbientTextLineStrokeWidth * 2;
        float ambientLineScaled = 1f / totalGradientWidth;

        // Repeating diagonal stripes of opaque and transparent
        mAmbientTextGradientShader = new LinearGradient(totalGradientWidth, 0, 0, totalGradientWidth, new int[] {Color.WHITE, Color.WHITE, Color.TRANSPARENT, Color.TRANSPARENT}, new float[] {0, ambientLineScaled, ambientLineScaled, 1}, Shader.TileMode.REPEAT);

        // Fixed colors for the no-data face, set on every init because init runs on every size
        // change.
        mNoDataFacePaint.setColor(COLOR_NODATA_BACKGROUND);
        mNoDataTickPaint.setColor(COLOR_NODATA_TICKS);
        mNoDataHandPaint.setColor(COLOR_NODATA_HANDS);
        mNoDataSecondHandPaint.setColor(COLOR_NODATA_SECOND_HAND);

        //No Permission
        mNoPermissionIcon = VectorDrawable.getDrawable(getContext(), R.drawable.no_event_icon_light);
        // Bounds start at the origin and are truncated to whole pixels, so whoever draws the icon
        // has to translate the canvas to the icon's position.
        mNoPermissionIcon.setBounds(0, 0, (int) mNoPermissionIconWidth, (int) mNoPermissionIconHeight);
        mNoPermissionText = getContext().getString(R.string.next_no_permission);
        mNoPermissionTextPaint.setTextSize(mNoPermissionTextSize);
        mNoPermissionTextPaint.setColor(Color.WHITE);
    }

    /**
     * Builds a new horizontal shader that fades the second title line over
     * mEventDescriptionSecondLineGradientSize pixels ending at textEndX; for textEndX 280 and a 40
     * px size the fade spans x=240 to 280, with CLAMP keeping full color to the left and the end
     * color to the right.
     */
    public void applyGradientToDescriptionText(float textEndX) {
        float xOrigin = textEndX - mEventDescriptionSecondLineGradientSize;
        LinearGradient gradient = new LinearGradient(xOrigin, 0, textEndX, 0, new int[] {COLOR_TIME_TEXT, 0x00FFFFFF}, new float[] {0, 1}, Shader.TileMode.CLAMP);
        mEventDescriptionTextPaintWithGradient.setShader(gradient);
    }

    /**
     * Loads every dimension in pixels, fills the color table, then calls init and refreshes the
     * no-data renderer. That order matters: init reads the sizes loaded here, and the renderer
     * reads values init sets.
     */
    @Override
    public void sizeChanged(WatchFace watchFace) {

        mTimeTextSizeSmall = DisplayUtil.getPixels(watchFace, R.dimen.next_time_text_size_small);
        mTimeTextSizeSmallNoData = DisplayUtil.getPixels(watchFace, R.dimen.next_time_text_size_small_no_data);
        mTimeTextSizeLarge = DisplayUtil.getPixels(watchFace, R.dimen.next_time_text_size_large);
        mTimeTextSizePeekSmallSquare = DisplayUtil.getPixels(watchFace, R.dimen.next_time_text_size_peek_small_square);
        mTimeTextSizePeekSmallRound = DisplayUtil.getPixels(watchFace, R.dimen.next_time_text_size_peek_small_round);
        mTimeTextSizePeekLarge = DisplayUtil.getPixels(watchFace, R.dimen.next_time_text_size_peek_large);
        mUnitTextSizeNormal = DisplayUtil.getPixels(watchFace, R.dimen.next_unit_text_size_normal);
        mUnitTextSizeNormalNoData = DisplayUtil.getPixels(watchFace, R.dimen.next_unit_text_size_normal_no_data);
        mUnitTextSizePeek = DisplayUtil.getPixels(watchFace, R.dimen.next_unit_text_size_peek);
        mNowTextSize = DisplayUtil.getPixels(watchFace, R.dimen.next_now_text_size);
        mNowTextSizePeek = DisplayUtil.getPixels(watchFace, R.dimen.next_now_text_size_peek);
        mGroupedEventsTextSize = DisplayUtil.getPixels(watchFace, R.dimen.next_now_text_size_overlapping_events);
        mEventTextSizeNormal = DisplayUtil.getPixels(watchFace, R.dimen.next_event_text_size_normal);
        mEventTextSizeNow = DisplayUtil.getPixels(watchFace, R.dimen.next_event_text_size_now);
        mEventTextSizePeek = DisplayUtil.getPixels(watchFace, R.dimen.next_event_text_size_peek);
        mNoDataEventDescriptionTextSize = DisplayUtil.getPixels(watchFace, R.dimen.next_nodata_event_text_size);

        mTimeEventVerticalMargin = DisplayUtil.getPixels(watchFace, R.dimen.next_time_event_vertical_margin);
        mEventDescriptionTextHorizontalMarginLargeTime = DisplayUtil.getPixels(watchFace, R.dimen.next_event_title_horizontal_margin_large);
        mEventDescriptionTextHorizontalMarginSmallTime = DisplayUtil.getPixels(watchFace, R.dimen.next_event_title_horizontal_margin_small);

        mEventDescriptionTextHorizontalMarginNow = DisplayUtil.getPixels(watchFace, R.dimen.next_event_title_horizontal_margin_now);
        mEventDescriptionTextHorizontalMarginPeek = DisplayUtil.getPixels(watchFace, R.dimen.next_event_title_horizontal_margin_peek);
        mNowTextPositionPeekLeft = DisplayUtil.getPixels(watchFace, R.dimen.next_position_peek_now_left);
        mEventDescriptionTextLineSpacing = DisplayUtil.getPixels(watchFace, R.dimen.next_event_title_line_spacing);
        mEventDescriptionTextLineSpacingNow = DisplayUtil.getPixels(watchFace, R.dimen.next_event_title_line_spacing_now);
        mEventDescriptionTextLineSpacingNoData = DisplayUtil.getPixels(watchFace, R.dimen.next_event_title_line_spacing_no_data);
        mEventDescriptionTextHorizontalMarginNoData = DisplayUtil.getPixels(watchFace, R.dimen.next_event_title_horizontal_margin_no_data);
        mGroupedEventsVerticalShift = DisplayUtil.getPixels(watchFace, R.dimen.next_overlapping_events_vertical_shift);

        mAmbientTextLineStrokeWidth = DisplayUtil.getPixels(watchFace, R.dimen.next_ambient_text_line_stroke_width);

        mUnitMaskSize = (int) DisplayUtil.getPixels(watchFace, R.dimen.next_unit_mask_size);
        mUnitMaskSizePeek = (int) DisplayUtil.getPixels(watchFace, R.dimen.next_unit_mask_size_peek);

        // Right-bottom anchors for the normal-mode countdown views; hour and minute share the same
        // bottom, so they sit on one baseline.
        mPositionLargeTimeRightBottom = new PointF(DisplayUtil.getPixels(watchFace, R.dimen.next_position_large_time_right), DisplayUtil.getPixels(watchFace, R.dimen.next_position_large_time_bottom));
        mPositionSmallTimeHourRightBottom = new PointF(DisplayUtil.getPixels(watchFace, R.dimen.next_position_small_time_hour_right), DisplayUtil.getPixels(watchFace, R.dimen.next_position_small_time_bottom));
        mPositionSmallTimeMinuteRightBottom = new PointF(DisplayUtil.getPixels(watchFace, R.dimen.next_position_small_time_minute_right), DisplayUtil.getPixels(watchFace, R.dimen.next_position_small_time_bottom));

        mPositionPeekLargeTimeRightBottom = new PointF(DisplayUtil.getPixels(watchFace, R.dimen.next_position_peek_large_time_right), DisplayUtil.getPixels(watchFace, R.dimen.next_position_peek_large_time_bottom));
        mPositionPeekSmallTimeHourRightBottom = new PointF(DisplayUtil.getPixels(watchFace, R.dimen.next_position_peek_small_time_hour_right), DisplayUtil.getPixels(watchFace, R.dimen.next_position_peek_small_time_bottom));
        mPositionPeekSmallTimeMinuteRightBottom = new PointF(DisplayUtil.getPixels(watchFace, R.dimen.next_position_peek_small_time_minute_right), DisplayUtil.getPixels(watchFace, R.dimen.next_position_peek_small_time_bottom));

        mPositionPeekLargeTimeRightBottomRound = new PointF(DisplayUtil.getPixels(watchFace, R.dimen.next_position_peek_large_time_right), DisplayUtil.getPixels(watchFace, R.dimen.next_position_peek_large_time_bottom_round));
        mPositionPeekSmallTimeHourRightBottomRound = new PointF(DisplayUtil.getPixels(watchFace, R.dimen.next_position_peek_small_time_hour_right), DisplayUtil.getPixels(watchFace, R.dimen.next_position_peek_small_time_bottom_round));
        mPositionPeekSmallTimeMinuteRightBottomRound = new PointF(DisplayUtil.getPixels(watchFace, R.dimen.next_position_peek_small_time_minute_right), DisplayUtil.getPixels(watchFace, R.dimen.next_position_peek_small_time_bottom_round));

        mPositionPeekEventTextLeftBottom = new PointF(DisplayUtil.getPixels(watchFace, R.dimen.next_position_peek_event_text_left), DisplayUtil.getPixels(watchFace, R.dimen.next_position_peek_event_text_first_line_bottom));
        mPositionPeekEventTextLeftBottomRound = new PointF(DisplayUtil.getPixels(watchFace, R.dimen.next_position_peek_event_text_left), DisplayUtil.getPixels(watchFace, R.dimen.next_position_peek_event_text_first_line_bottom_round));

        mPositionNoDataEventDescriptionHour = new PointF(DisplayUtil.getPixels(watchFace, R.dimen.next_position_nodata_text_left), DisplayUtil.getPixels(watchFace, R.dimen.next_position_nodata_text_bottom));
        mPositionNoDataEventDescription = new PointF(DisplayUtil.getPixels(watchFace, R.dimen.next_position_nodata_text_left_event), DisplayUtil.getPixels(watchFace, R.dimen.next_position_nodata_text_bottom_event));
        // The minute anchor starts as a copy of the hour anchor; updateNoDataMode later moves only
        // its x to follow the measured hour text.
        mPositionNoDataEventDescriptionMinute = new PointF(mPositionNoDataEventDescriptionHour.x, mPositionNoDataEventDescriptionHour.y);

        // The current-time box keeps the same bounds in every state; only
        // mCurrentTimeVerticalShift changes between states.
        mCurrentTimeBoxBounds = new RectF(
                DisplayUtil.getPixels(watchFace, R.dimen.next_current_time_bounds_left),
                DisplayUtil.getPixels(watchFace, R.dimen.next_current_time_bounds_top),
                DisplayUtil.getPixels(watchFace, R.dimen.next_current_time_bounds_right),
                DisplayUtil.getPixels(watchFace, R.dimen.next_current_time_bounds_bottom)
        );
        // The dimension is a diameter, so it is halved to give the corner radius.
        mCurrentTimeBoxCornerRadius = DisplayUtil.getPixels(watchFace, R.dimen.next_current_time_box_corner_diameter) * 0.5f;

        float currentTimeTextSize = DisplayUtil.getPixels(watchFace, R.dimen.next_current_time_text_size);
        mCurrentTimeTextPaint.setTextSize(currentTimeTextSize);
        mCurrentTimeTextPaint.setColor(COLOR_CURRENT_TIME_TEXT);
        mCurrentTimeBoxPaint.setColor(COLOR_CURRENT_TIME_BOX_BACKGROUND);

        mCurrentTimeVerticalShiftLargeSquare = DisplayUtil.getPixels(watchFace, R.dimen.next_current_time_vertical_shift_large_square);
        mCurrentTimeVerticalShiftSmallSquare = DisplayUtil.getPixels(watchFace, R.dimen.next_current_time_vertical_shift_small_square);

        mCurrentTimeVerticalShiftLargeRound = DisplayUtil.getPixels(watchFace, R.dimen.next_current_time_vertical_shift_large_round);
        mCurrentTimeVerticalShiftSmallRound = DisplayUtil.getPixels(watchFace, R.dimen.next_current_time_vertical_shift_small_round);

        mCurrentTimeVerticalShiftPeekSquare = DisplayUtil.getPixels(watchFace, R.dimen.next_current_time_vertical_shift_peek_square);
        mCurrentTimeVerticalShiftPeekRound = DisplayUtil.getPixels(watchFace, R.dimen.next_current_time_vertical_shift_peek_round);

        mNoDataMinuteHourSpacing = DisplayUtil.getPixels(watchFace, R.dimen.next_position_nodata_minute_hour_spacing);
        mEventDescriptionTextLineSpacingPeek = DisplayUtil.getPixels(watchFace, R.dimen.next_event_title_line_spacing_peek);
        mNowTextPositionBottom = DisplayUtil.getPixels(watchFace, R.dimen.next_position_now_bottom);

        mEventDescriptionSecondLineGradientSize = DisplayUtil.getPixels(watchFace, R.dimen.next_second_line_gradient_size);
        mEventDescriptionSecondLineGradientSizeNoData = DisplayUtil.getPixels(watchFace, R.dimen.next_second_line_gradient_size_nodata);

        // Maps a calendar color to a two-color gradient for gradientForColor. Calling sizeChanged
        // again overwrites the same 12 keys, so the table never grows past 12 entries.
        mColorsToGradients.put(COLOR_INTERACTIVE_FALLBACK, new NextGradientDefinition (0xFF673AB7, 0xFF502D8E));
        mColorsToGradients.put(0xFF5581F6, new NextGradientDefinition (0xFF7986CB, 0xFF3F51B5));
        mColorsToGradients.put(0xFFA5BCFF, new NextGradientDefinition (0xFF91A7FF, 0xFF5677FC));
        mColorsToGradients.put(0xFF4BD5DC, new NextGradientDefinition (0xFF4FC3F7, 0xFF03A9F4));
        mColorsToGradients.put(0xFF7DE7BB, new NextGradientDefinition (0xFF4DD0E1, 0xFF00BCD4));
        mColorsToGradients.put(0xFF55B92C, new NextGradientDefinition (0xFF72D572, 0xFF2BAF2B));
        mColorsToGradients.put(0xFFFAD835, new NextGradientDefinition (0xFFBDAE2C, 0xFFBD8F05));
        mColorsToGradients.put(0xFFFEB96B, new NextGradientDefinition (0xFFFF8A65, 0xFFFF5722));
        mColorsToGradients.put(0xFFFD8877, new NextGradientDefinition (0xFFB67165, 0xFFB45047));
        mColorsToGradients.put(0xFFDB241D, new NextGradientDefinition (0xFFE84E40, 0xFFE51C23));
        mColorsToGradients.put(0xFFDAABFF, new NextGradientDefinition (0xFFF06292, 0xFFE91E63));
        mColorsToGradients.put(0xFFE1E1E1, new NextGradientDefinition (0xFFBDBDBD, 0xFF757575));

        mNodataTickSmallLength = DisplayUtil.getPixels(watchFace, R.dimen.next_nodata_tick_small_length);
        mNodataTickLargeLength = DisplayUtil.getPixels(watchFace, R.dimen.next_nodata_tick_large_length);
        mNodataTickGap = DisplayUtil.getPixels(watchFace, R.dimen.next_nodata_tick_gap);
        mNodataTickEdgeMargin = DisplayUtil.getPixels(watchFace, R.dimen.next_nodata_tick_edge_margin);

        mNodataHourLength= DisplayUtil.getPixels(watchFace, R.dimen.next_nodata_hour_length);
        mNodataHourWidth = DisplayUtil.getPixels(watchFace, R.dimen.next_nodata_hour_width);
        mNodataMinuteLength = DisplayUtil.getPixels(watchFace, R.dimen.next_nodata_minute_length);
        mNodataMinuteWidth = DisplayUtil.getPixels(watchFace, R.dimen.next_nodata_minute_width);
        mNodataSecondLength = DisplayUtil.getPixels(watchFace, R.dimen.next_nodata_second_length);
        mNoPermissionIconWidth = DisplayUtil.getPixels(watchFace, R.dimen.next_no_permission_icon_width);
        mNoPermissionIconHeight = DisplayUtil.getPixels(watchFace, R.dimen.next_no_permission_icon_height);
        mNoPermissionTapTargetPadding = DisplayUtil.getPixels(watchFace, R.dimen.next_no_permission_tap_target_padding);
        mNoPermissionIconCenterLeftPoint = new PointF(DisplayUtil.getPixels(watchFace, R.dimen.next_no_permission_icon_left), DisplayUtil.getPixels(watchFace, R.dimen.next_no_permission_icon_top));
        mNoPermissionTextSize = DisplayUtil.getPixels(watchFace, R.dimen.next_no_permission_text_size);
        mNoPermissionTextBottomLeftPoint = new PointF(DisplayUtil.getPixels(watchFace, R.dimen.next_no_permission_text_left), DisplayUtil.getPixels(watchFace, R.dimen.next_no_permission_text_top));

        // init must come after the dimension loads above, and the renderer update after init, so
        // that each step reads values already set.
        init(watchFace);
        if(mNoDataRenderer==null) {
            mNoDataRenderer=new NextNoDataPseudoRenderer();
        }
        mNoDataRenderer.update(this);
    }

    /**
     * Unforced update, which redraws only when the state or the displayed digits have changed.
     */
    public void updateState(WatchMode watchMode) {
        updateState(watchMode, false);
    }

    /**
     * Classifies the face and countdown state, sets forceDraw when the digits for that state
     * changed since the previous call, and hands off to updateUIState. The previous span is saved
     * last, so each comparison is against the previous call.
     */
    public void updateState(WatchMode watchMode, boolean forceDraw) {
        int nextState = NEXT_STATE_UNKNOWN;
        int nextEventState = NEXT_EVENT_STATE_UNKNOWN;

        WatchTime time = WatchTime.getCurrentTime();
        // Formats the clock as hour text from TextUtil plus two-digit minutes; for an hour text of
        // "9" and minute 5 this gives "9:05".
        mCurrentTimeText = String.format("%s:%02d", TextUtil.getFormattedHourText(getContext(), time.get24Hour()), (int) time.getMinute());

        // No-data wins over peek and normal whenever there is no event or it is more than six
        // hours away.
        if(shouldShowNoData())   {
            nextState = NEXT_STATE_NODATA;
            //The NO DATA state has more graphical updates based on time lapse, so always update the value, not just when text changes
            if(mPreviousUpdateTimeSpan.getHours() != mTimeSpanUntilNextEvent.getHours() || mPreviousUpdateTimeSpan.getDays() != mTimeSpanUntilNextEvent.getDays()) {
                // In no-data mode a change in the day or hour count of the span forces a redraw,
                // on top of the per-countdown checks below.
                forceDraw = true;
            }
        } else {
            // Peek only applies in interactive mode while a card is visible; the ambient and
            // low-bit paths pass their own modes, so they always end up NORMAL or NODATA.
            nextState = shouldRenderInPeekMode() && watchMode==WatchMode.INTERACTIVE ? NEXT_STATE_PEEK : NEXT_STATE_NORMAL;
        }

        // A zero or negative span covers an event that has started, and also the cleared span
        // after transitionToEvent(null).
        if (mTimeSpanUntilNextEvent.getTotalMilliseconds() <= 0)       {
            nextEventState = NEXT_EVENT_STATE_NOW;
            if(mPreviousUpdateTimeSpan.getTotalMilliseconds() > 0) {
                // Forces a redraw only on the call where the span crosses from positive to
                // non-positive; after that the NOW state itself stays unchanged.
                forceDraw = true;
            }
        }       else if (mTimeSpanUntilNextEvent.getHours() > 0) {
            // For a span of 2h 15m 10s this branch is taken, and the redraw waits until the hour
            // or minute value differs from the previous call, so seconds ticking alone do not
            // redraw.
            nextEventState = NEXT_EVENT_STATE_HOURS_MINUTES;
            if(mPreviousUpdateTimeSpan.getHours() != mTimeSpanUntilNextEvent.getHours() || mPreviousUpdateTimeSpan.getMinutes() != mTimeSpanUntilNextEvent.getMinutes()) {
                forceDraw = true;
            }
        } else   {
            // Under one hour the seconds are shown, so a change in seconds or minutes forces a
            // redraw, which means roughly one per second.
            nextEventState = NEXT_EVENT_STATE_SECONDS;
            if(mPreviousUpdateTimeSpan.getSeconds() != mTimeSpanUntilNextEvent.getSeconds() || mPreviousUpdateTimeSpan.getMinutes() != mTimeSpanUntilNextEvent.getMinutes()) {
                forceDraw = true;
            }
        }

        // Its dirty result is not used here; the stored span below is what later calls compare
        // against.
        updateUIState(forceDraw, nextState, nextEventState);

        // Must run after updateUIState so the comparisons above see the span as of the previous
        // call, not this one.
        mPreviousUpdateTimeSpan.set(mTimeSpanUntilNextEvent.getTotalMilliseconds());
    }

    /**
     * Both the title and the event must be present; transitionToEvent(null) clears both, while a
     * new event gets its title later in updateEvents.
     */
    private boolean hasNextEvent() {
        return mNextEventTitle != null && mNextEvent != null;
    }
    /**
     * Java binds && tighter than ||, so a forced call always redraws, while an unforced call
     * redraws only on a state or countdown change with a non-null span. It clears the mask,
     * redraws for the chosen mode and records the new states, returning whether it redrew.
     */
    private boolean updateUIState(boolean isForced, int nextState, int nextEventState) {
        boolean isDirty = false;
        if(isForced || (nextState != mCurrentState || nextEventState != mCurrentEventState) && mTimeSpanUntilNextEvent != null) {
            // Falls back to the next_no_events string resource so the layout code always gets a
            // non-null title, which is then trimmed so title breaking never starts at a leading
            // space.
            String nextEventTitle = hasNextEvent() ? mNextEventTitle : this.getContext().getResources().getString(R.string.next_no_events);
            nextEventTitle = nextEventTitle.trim();
            mCurrentGroupedEventsText = null;
            // Clearing first means each mode only draws what it needs, and nothing from a previous
            // state stays visible in the mask.
            DisplayUtil.clearCanvas(mMaskTimeBitmapCanvas);
            // The grouped text is created before updateNormalMode runs, because that method reads
            // mCurrentGroupedEventsText to place the "+N" line and to add its vertical shift.
            if(nextState == NEXT_STATE_NORMAL ) {
                if(mGroupedEventCount > 0) {
                    mCurrentGroupedEventsText = createGroupedEventText(mGroupedEventCount);
                }
                mSmallHourMaskedTextView.setCurrentState(NextMaskedTextView.STATE_MASK_ENABLED);
                mSmallMinuteMaskedTextView.setCurrentState(NextMaskedTextView.STATE_MASK_ENABLED);
                mLargeMinuteSecondMaskedTextView.setCurrentState(NextMaskedTextView.STATE_MASK_ENABLED);
                updateNormalMode (nextEventTitle, nextEventState);
            } else if (nextState == NEXT_STATE_PEEK ) {
                mSmallHourMaskedTextView.setCurrentState(NextMaskedTextView.STATE_MASK_ENABLED);
                mSmallMinuteMaskedTextView.setCurrentState(NextMaskedTextView.STATE_MASK_ENABLED);
                mLargeMinuteSecondMaskedTextView.setCurrentState(NextMaskedTextView.STATE_MASK_ENABLED);
                updatePeekMode (nextEventTitle, nextEventState);
            } else if (nextState == NEXT_STATE_NODATA) {
                mSmallHourMaskedTextView.setCurrentState(NextMaskedTextView.STATE_MASK_DISABLED);
                mSmallMinuteMaskedTextView.setCurrentState(NextMaskedTextView.STATE_MASK_DISABLED);
                mLargeMinuteSecondMaskedTextView.setCurrentState(NextMaskedTextView.STATE_MASK_DISABLED);
                updateNoDataMode (nextEventTitle);
            }

            // Stored only after a redraw, so an unforced call with an unchanged state and a null
            // span keeps the old state and tries again next time.
            mCurrentState = nextState;
            mCurrentEventState = nextEventState;
            isDirty = true;
        }

        return isDirty;
    }

    /**
     * Lays out the no-data countdown as two small views, placed side by side with a measured gap,
     * followed by a title under or beside them depending on whether an event exists.
     */
    private void updateNoDataMode(String eventTitle) {
        mEventDescriptionTextPaintNoData.setTextSize(mNoDataEventDescriptionTextSize);
        mEventDescriptionTextPaintWithGradientNoData.setTextSize(mNoDataEventDescriptionTextSize);
        int daysToDisplay = (int) mTimeSpanUntilNextEvent.getDays();
        long absoluteTimeLeftHours = mTimeSpanUntilNextEvent.getHours();
        long minutesToDisplay = mTimeSpanUntilNextEvent.getMinutes();

        mSmallHourMaskedTextView.getTextPaintNoMask().setColor(Color.WHITE);
        mSmallMinuteMaskedTextView.getTextPaintNoMask().setColor(Color.WHITE);
        // With days left the views show days and zero-padded hours, for example 1 day 5 hours as
        // "1d" "05h"; otherwise hours and minutes, for example 3h 7m as "3h" "07m".
        if (daysToDisplay > 0) {
            mSmallHourMaskedTextView.setDisplayNumber(daysToDisplay, "%d");
            mSmallHourMaskedTextView.setUnitText("d");
        } else {
            mSmallHourMaskedTextView.setDisplayNumber((int) absoluteTimeLeftHours, "%d");
            mSmallHourMaskedTextView.setUnitText("h");
        }
        mSmallHourMaskedTextView.setUnitTextSize(mUnitTextSizeNormalNoData);
        mSmallHourMaskedTextView.setTextSize(mTimeTextSizeSmallNoData);
        mSmallHourMaskedTextView.setPosition(mPositionNoDataEventDescriptionHour);
        // measure() has to run here because the minute view's x below depends on
        // getBounds().width() of the hour view.
        mSmallHourMaskedTextView.measure();
        // The clamps apply only to the minute view's numbers, since the hour view has already been
        // given its value above.
        if (minutesToDisplay < 0)
            minutesToDisplay = 0;
        if (absoluteTimeLeftHours < 0)
            absoluteTimeLeftHours = 0;
        if (daysToDisplay > 0) {
            mSmallMinuteMaskedTextView.setDisplayNumber((int) absoluteTimeLeftHours, "%02d");
            mSmallMinuteMaskedTextView.setUnitText("h");
        } else {
            mSmallMinuteMaskedTextView.setDisplayNumber((int) minutesToDisplay, "%02d");
            mSmallMinuteMaskedTextView.setUnitText("m");
        }

        mSmallMinuteMaskedTextView.setUnitTextSize(mUnitTextSizeNormalNoData);
        mSmallMinuteMaskedTextView.setTextSize(mTimeTextSizeSmallNoData);
        // Places the minute view right after the hour text: hour x + hour width + spacing, keeping
        // the y copied in sizeChanged; with x=40, width 50 and spacing 6 the minute view sits at
        // x=96.
        mPositionNoDataEventDescriptionMinute.set(mPositionNoDataEventDescriptionHour.x + mSmallHourMaskedTextView.getBounds().width() + mNoDataMinuteHourSpacing, mPositionNoDataEventDescriptionMinute.y);
        mSmallMinuteMaskedTextView.setPosition(mPositionNoDataEventDescriptionMinute);
        // Without an event the fallback title moves up to the countdown row's baseline.
        if(hasNextEvent()){
            mCurrentTitlePositionLine1.set(mPositionNoDataEventDescription.x, mPositionNoDataEventDescription.y);
        } else {
            mCurrentTitlePositionLine1.set(mPositionNoDataEventDescription.x, mPositionNoDataEventDescriptionHour.y);
        }

        mCurrentTitlePositionLine2.set(mCurrentTitlePositionLine1.x, mCurrentTitlePositionLine1.y + mEventDescriptionTextLineSpacingNoData);
        // Width left on the right of the title start, for example 320 - 40 - 20 = 260 px on a 320
        // px face.
        float maximumAllowableStringLengthLine1 = getFaceWidth() - mCurrentTitlePositionLine1.x - mEventDescriptionTextHorizontalMarginNoData;
        updateEventTitleStrings(eventTitle, mEventDescriptionTextPaintNoData, maximumAllowableStringLengthLine1, mNumberOfCharactersInFirstLineAllowed);
        // Only the two small views are drawn in no-data mode; the large view stays off the mask.
        mSmallHourMaskedTextView.draw(mMaskTimeBitmapCanvas);
        mSmallMinuteMaskedTextView.draw(mMaskTimeBitmapCanvas);
    }

    /**
     * Peek mode uses smaller time and title text, with separate anchors for round and square faces
     * and fixed second-line gradients set in init.
     */
    private void updatePeekMode(String eventTitle, int nextEventState) {
        mEventDescriptionTextPaint.setTextSize(mEventTextSizePeek);
        mEventDescriptionTextPaintWithGradientPeek.setTextSize(mEventTextSizePeek);
        long absoluteTimeLeftHours = mTimeSpanUntilNextEvent.getHours();
        long minutesToDisplay = mTimeSpanUntilNextEvent.getMinutes();
        long secondsToDisplay = mTimeSpanUntilNextEvent.getSeconds();
        boolean isRound = isRound();

        // The hours and minutes state uses both small views, with peek-specific unit sizes and
        // unit mask sizes set on each view.
        if (nextEventState == NEXT_EVENT_STATE_HOURS_MINUTES) {
            mSmallHourMaskedTextView.setDisplayNumber((int) absoluteTimeLeftHours, "%d");
            mSmallHourMaskedTextView.setUnitText("h");
            mSmallHourMaskedTextView.setUnitTextSize(mUnitTextSizePeek);
            mSmallHourMaskedTextView.setUnitMaskSize(mUnitMaskSizePeek);
            if(isRound) {
                mSmallHourMaskedTextView.setTextSize(mTimeTextSizePeekSmallRound);
                mSmallHourMaskedTextView.setPosition(mPositionPeekSmallTimeHourRightBottomRound);
            } else {
                mSmallHourMaskedTextView.setTextSize(mTimeTextSizePeekSmallSquare);
                mSmallHourMaskedTextView.setPosition(mPositionPeekSmallTimeHourRightBottom);
            }

            if (minutesToDisplay < 0) {
                minutesToDisplay = 0;
            }
            mSmallMinuteMaskedTextView.setDisplayNumber((int) minutesToDisplay, "%02d");
            mSmallMinuteMaskedTextView.setUnitText("m");
            mSmallMinuteMaskedTextView.setUnitTextSize(mUnitTextSizePeek);
            mSmallMinuteMaskedTextView.setUnitMaskSize(mUnitMaskSizePeek);
            if(isRound) {
                mSmallMinuteMaskedTextView.setTextSize(mTimeTextSizePeekSmallRound);
                mSmallMinuteMaskedTextView.setPosition(mPositionPeekSmallTimeMinuteRightBottomRound);
            } else {
                mSmallMinuteMaskedTextView.setTextSize(mTimeTextSizePeekSmallSquare);
                mSmallMinuteMaskedTextView.setPosition(mPositionPeekSmallTimeMinuteRightBottom);
            }
            mSmallHourMaskedTextView.draw(mMaskTimeBitmapCanvas);

            mSmallMinuteMaskedTextView.draw(mMaskTimeBitmapCanvas);

        } else if (nextEventState == NEXT_EVENT_STATE_SECONDS) {
            // With minutes left the large view shows two-digit minutes, for example 42m 10s as
            // "42m", and only in the final minute switches to seconds, for example 37 seconds as
            // "37s".
            if (minutesToDisplay > 0) {
                mLargeMinuteSecondMaskedTextView.setDisplayNumber((int) minutesToDisplay, "%02d");
                mLargeMinuteSecondMaskedTextView.setUnitText("m");
            } else   {
                mLargeMinuteSecondMaskedTextView.setDisplayNumber((int) secondsToDisplay, "%02d");
                mLargeMinuteSecondMaskedTextView.setUnitText("s");
            }
            mLargeMinuteSecondMaskedTextView.setTextSize(mTimeTextSizePeekLarge);
            mLargeMinuteSecondMaskedTextView.setUnitTextSize(mUnitTextSizePeek);
            mLargeMinuteSecondMaskedTextView.setUnitMaskSize(mUnitMaskSizePeek);
            if(isRound) {
                mLargeMinuteSecondMaskedTextView.setPosition(mPositionPeekLargeTimeRightBottomRound);
            }
            else {
                mLargeMinuteSecondMaskedTextView.setPosition(mPositionPeekLargeTimeRightBottom);
            }
            mLargeMinuteSecondMaskedTextView.draw(mMaskTimeBitmapCanvas);
        }   else if (nextEventState == NEXT_EVENT_STATE_NOW) {

            // The "now" label is drawn one title line spacing below the peek title's first
            // baseline, at its own left position.
            String nowText = getContext().getResources().getString(R.string.next_now);
            float yPosition = (isRound ? mPositionPeekEventTextLeftBottomRound.y :  mPositionPeekEventTextLeftBottom.y) + mEventDescriptionTextLineSpacingPeek;
            mMaskTimeBitmapCanvas.drawText(nowText, 0, nowText.length(), mNowTextPositionPeekLeft, yPosition, mNowTextPaintPeek);
        }
        // The title anchors and the current-time shift depend on the face shape but not on the
        // countdown state.
        if(isRound) {
            mCurrentTimeVerticalShift = mCurrentTimeVerticalShiftPeekRound;
            mCurrentTitlePositionLine1.set(mPositionPeekEventTextLeftBottomRound.x, mPositionPeekEventTextLeftBottomRound.y);
            mCurrentTitlePositionLine2.set(mCurrentTitlePositionLine1.x, mCurrentTitlePositionLine1.y + mEventDescriptionTextLineSpacingPeek);
        } else {
            mCurrentTimeVerticalShift = mCurrentTimeVerticalShiftPeekSquare;
            mCurrentTitlePositionLine1.set(mPositionPeekEventTextLeftBottom.x, mPositionPeekEventTextLeftBottom.y);
            mCurrentTitlePositionLine2.set(mCurrentTitlePositionLine1.x, mCurrentTitlePositionLine1.y + mEventDescriptionTextLineSpacingPeek);
        }
        // The first-line budget is the space from the title start to the peek right margin.
        float maximumAllowableStringLengthLine1 = getFaceWidth() - mCurrentTitlePositionLine1.x - mEventDescriptionTextHorizontalMarginPeek;
        updateEventTitleStrings(eventTitle, mEventDescriptionTextPaint, maximumAllowableStringLengthLine1, mNumberOfCharactersInFirstLineAllowed);
    }

    /**
     * Normal mode picks the countdown layout, places the two title lines under it with a
     * second-line fade ending at the countdown's right edge, and then positions the optional "+N"
     * line below the last title line.
     */
    private void updateNormalMode(String eventTitle, int nextEventState) {
        if (nextEventState == NEXT_EVENT_STATE_NOW) {
            mEventDescriptionTextPaint.setTextSize(mEventTextSizeNow);
        } else   {
            mEventDescriptionTextPaint.setTextSize(mEventTextSizeNormal);
        }
        // Keeps the gradient second-line paint at the same size as the first line, since they draw
        // one title together.
        mEventDescriptionTextPaintWithGradient.setTextSize(mEventDescriptionTextPaint.getTextSize());
        boolean isRound = isRound();
        long absoluteTimeLeftHours = mTimeSpanUntilNextEvent.getHours();
        long minutesToDisplay = mTimeSpanUntilNextEvent.getMinutes();
        long secondsToDisplay = mTimeSpanUntilNextEvent.getSeconds();
        float nextTitleEndX = 0;

        if (nextEventState == NEXT_EVENT_STATE_HOURS_MINUTES) {
            mSmallHourMaskedTextView.setDisplayNumber((int) absoluteTimeLeftHours, "%d");
            mSmallHourMaskedTextView.setUnitText("h");
            mSmallHourMaskedTextView.setTextSize(mTimeTextSizeSmall);
            mSmallHourMaskedTextView.setUnitTextSize(mUnitTextSizeNormal);
            mSmallHourMaskedTextView.setUnitMaskSize(mUnitMaskSize);
            mSmallHourMaskedTextView.setPosition(mPositionSmallTimeHourRightBottom);

            if (minutesToDisplay < 0) {
                minutesToDisplay = 0;
            }

            mSmallMinuteMaskedTextView.setDisplayNumber((int) minutesToDisplay, "%02d");
            mSmallMinuteMaskedTextView.setUnitText("m");
            mSmallMinuteMaskedTextView.setPosition(mPositionSmallTimeMinuteRightBottom);
            mSmallMinuteMaskedTextView.setTextSize(mTimeTextSizeSmall);
            mSmallMinuteMaskedTextView.setUnitTextSize(mUnitTextSizeNormal);
            mSmallMinuteMaskedTextView.setUnitMaskSize(mUnitMaskSize);
            // The second-line fade ends at the minute view's right anchor, so the title tapers out
            // beneath the countdown.
            applyGradientToDescriptionText(mPositionSmallTimeMinuteRightBottom.x);
            // The title starts one vertical margin below the countdown baseline, at the small-time
            // left margin.
            mCurrentTitlePositionLine1.set(mEventDescriptionTextHorizontalMarginSmallTime, mPositionSmallTimeMinuteRightBottom.y + mTimeEventVerticalMargin);
            mCurrentTitlePositionLine2.set(mCurrentTitlePositionLine1.x, mCurrentTitlePositionLine1.y + mEventDescriptionTextLineSpacing);
            // The first-line budget ends one margin before the minute view's anchor x.
            nextTitleEndX = mSmallMinuteMaskedTextView.getPosition().x - mEventDescriptionTextHorizontalMarginSmallTime;
            mSmallHourMaskedTextView.draw(mMaskTimeBitmapCanvas);
            mSmallMinuteMaskedTextView.draw(mMaskTimeBitmapCanvas);
            // The current-time box sits at a different height for each countdown size and face
            // shape, so the shift is chosen here per state.
            mCurrentTimeVerticalShift = isRound ?  mCurrentTimeVerticalShiftSmallRound :  mCurrentTimeVerticalShiftSmallSquare;

        } else if (nextEventState == NEXT_EVENT_STATE_SECONDS) {

            if (minutesToDisplay > 0) {
                mLargeMinuteSecondMaskedTextView.setDisplayNumber((int) minutesToDisplay, "%02d");
                mLargeMinuteSecondMaskedTextView.setUnitText("m");

            } else   {
                mLargeMinuteSecondMaskedTextView.setDisplayNumber((int) secondsToDisplay, "%02d");
                mLargeMinuteSecondMaskedTextView.setUnitText("s");
            }
            mLargeMinuteSecondMaskedTextView.setPosition(mPositionLargeTimeRightBottom);
            mLargeMinuteSecondMaskedTextView.setTextSize(mTimeTextSizeLarge);
            mLargeMinuteSecondMaskedTextView.setUnitTextSize(mUnitTextSizeNormal);
            mLargeMinuteSecondMaskedTextView.setUnitMaskSize(mUnitMaskSize);

            // Same title layout as the hours branch, anchored under the large countdown with the
            // large-time margin.
            mCurrentTitlePositionLine1.set(mEventDescriptionTextHorizontalMarginLargeTime, mPositionLargeTimeRightBottom.y + mTimeEventVerticalMargin);
            mCurrentTitlePositionLine2.set(mCurrentTitlePositionLine1.x, mCurrentTitlePositionLine1.y + mEventDescriptionTextLineSpacing);
            nextTitleEndX = mLargeMinuteSecondMaskedTextView.getPosition().x  - mEventDescriptionTextHorizontalMarginLargeTime;
            applyGradientToDescriptionText(mPositionLargeTimeRightBottom.x);
            mLargeMinuteSecondMaskedTextView.draw(mMaskTimeBitmapCanvas);
            mCurrentTimeVerticalShift = isRound ? mCurrentTimeVerticalShiftLargeRound :  mCurrentTimeVerticalShiftLargeSquare;

        } else if (nextEventState == NEXT_EVENT_STATE_NOW)   {

            // The "now" label is drawn straight into the mask with its own paint, so it takes the
            // place of the countdown digits.
            String nowText = getContext().getResources().getString(R.string.next_now);
            // Despite the name this is an x coordinate: the point one margin from the right edge
            // where the second-line fade ends.
            float nowTextWidth = getFaceWidth() - mEventDescriptionTextHorizontalMarginNow;
            applyGradientToDescriptionText(nowTextWidth);
            mMaskTimeBitmapCanvas.drawText(nowText, 0, nowText.length(), mEventDescriptionTextHorizontalMarginNow, mNowTextPositionBottom, mNowTextPaint);
            mCurrentTitlePositionLine1.set(mEventDescriptionTextHorizontalMarginNow, mNowTextPositionBottom + mEventDescriptionTextLineSpacingNow);
            mCurrentTitlePositionLine2.set(mCurrentTitlePositionLine1.x, mCurrentTitlePositionLine1.y + mEventDescriptionTextLineSpacingNow);

            // The budget leaves a margin on both sides, for example 320 - 2 x 16 = 288 px.
            nextTitleEndX = getFaceWidth() - mEventDescriptionTextHorizontalMarginNow * 2;
            mCurrentTimeVerticalShift = isRound ?  mCurrentTimeVerticalShiftSmallRound :  mCurrentTimeVerticalShiftSmallSquare;

        }


        // Every normal-mode branch breaks the title against the base paint, with the grace pixels
        // added to the budget.
        updateEventTitleStrings(eventTitle, mEventDescriptionTextPaint, nextTitleEndX + TEXT_WRAPPING_GRACE_PIXELS, mNumberOfCharactersInFirstLineAllowed);
        if(mCurrentGroupedEventsText != null) {
            // The "+N" line goes one spacing below the second title line when there is one,
            // otherwise below the first, and the current-time box moves by the same shift.
            PointF cachedPosition = mCurrentTitleLine2 != null && mCurrentTitleLine2.length() > 0 ? mCurrentTitlePositionLine2 : mCurrentTitlePositionLine1;
            mCurrentGroupedEventsPosition.set(cachedPosition.x, cachedPosition.y + mEventDescriptionTextLineSpacing);
            mCurrentTimeVerticalShift += mGroupedEventsVerticalShift;
        }
    }

    private void updateEventTitleStrings(String eventTitle, Paint paintWithGradient, float maxTitleWidth, int maxCharsFirstLine) {

        String nextTitle = eventTitle;

        int numberOfCharactersToDraw = paintWithGradient.breakText(nextTitle, 0, nextTitle.length(), true, maxTitleWidth, null);

        // Prefer breaking the first line at the last space that fits
        if (numberOfCharactersToDraw < nextTitle.length()   ) {
            // For "Until Team sync review" with 12 characters fitting, the last space at or before
            // index 12 is at 10, giving "Until Team" and "sync review".
            int breakPos = nextTitle.lastIndexOf(' ', numberOfCharactersToDraw);
            if (breakPos != -1) {
                numberOfCharactersToDraw = breakPos;
            } else if (numberOfCharactersToDraw > maxCharsFirstLine) {
                numberOfCharactersToDraw = maxCharsFirstLine;
            }
        }
        // Keeps the count inside the string so the substring calls below cannot go out of range.
        if (numberOfCharactersToDraw > nextTitle.length()) {
            numberOfCharactersToDraw = nextTitle.length();
        }

        if (numberOfCharactersToDraw < nextTitle.length()) {
            mCurrentTitleLine1 = nextTitle.substring(0, numberOfCharactersToDraw);
            mCurrentTitleLine2 = nextTitle.substring(numberOfCharactersToDraw, nextTitle.length());
            mCurrentTitleLine2 = mCurrentTitleLine2.trim();
        }
        else    {
            mCurrentTitleLine1 = nextTitle;
            mCurrentTitleLine2 = null;
        }
    }

    /**
     * Picks the next event, counts events grouped with it and refreshes the countdown span and
     * title. Returns true when the next event changed, when the list emptied while an event was
     * set, or whenever no qualifying event remains.
     */
    public boolean updateEvents() {
        boolean isDirty = false;
        mLastUpdateTimestamp = System.currentTimeMillis();
        List<CalendarEvent> calendarEvents = getCalendarEvents();
        // An empty list only changes state if an event was showing; otherwise nothing is touched,
        // not even the grouped count.
        if (calendarEvents == null || calendarEvents.size() == 0) {
            if(mNextEvent!=null) {
                isDirty = true;
                transitionToEvent (null);
            }
        }   else   {
            CalendarEvent firstEvent = null;
            mGroupedEventCount = 0;

            // Takes the first event in list order that has not ended and starts between 5 minutes
            // ago and 10 days ahead, so the result depends on the list order.
            for (int i = 0; i < calendarEvents.size(); i++) {
                CalendarEvent event = calendarEvents.get(i);
                if(event.getEnd().getTime() > mLastUpdateTimestamp)    {
                    Date firstEventStartDate = event.getStart();
                    // An event that started 3 minutes ago gives -180,000 ms and qualifies; one
                    // that started 10 minutes ago gives -600,000 ms and is skipped even while it
                    // is still running.
                    float eventStartDifference = firstEventStartDate.getTime() - mLastUpdateTimestamp;
                    if((eventStartDifference > 0 - MAXIMUM_EVENT_AGE_MS && eventStartDifference < MAXIMUM_EVENT_DISTANCE_MS)) {
                        firstEvent = event;
                        break;
                    }
                }
            }
            // A reference comparison, so picking the same event object again neither clears nor
            // resets anything.
            if(firstEvent!=mNextEvent) {
                transitionToEvent(firstEvent);
                isDirty = true;
            }

            // Reached when no event qualified; transitionToEvent(null) has already reset the span,
            // count and title.
            if(mNextEvent==null) {
                return true;
            }

            // firstEvent is non-null here, because mNextEvent was just set to it and mNextEvent is
            // known to be non-null.
            long firstEventStartTime = firstEvent.getStart().getTime();
            int eventGrouping = 0;
            // Counts unfinished events starting within one minute of the next event, the next
            // event included; starts at 10:00:00, 10:00:30 and 10:05:00 give 2, so one other
            // event.
            for (int i = 0; i < calendarEvents.size(); i++) {
                CalendarEvent event = calendarEvents.get(i);
                if(event.getEnd().getTime() > mLastUpdateTimestamp) {
                    long eventStartTime = event.getStart().getTime();
                    long startTimeDifference = Math.abs(eventStartTime - firstEventStartTime);
                    if(startTimeDifference < EVENT_GROUPING_TOLERANCE_MS) {
                        eventGrouping++;
                    }
                }
            }
            // Subtracts the next event itself from the count, never going below zero.
            mGroupedEventCount = Math.max(0, eventGrouping - 1);


            Date firstEventStartDate = mNextEvent.getStart();
            // Uses a fresh clock reading rather than mLastUpdateTimestamp, so the span reflects
            // the time of this call.
            long timeLeftMilliseconds = firstEventStartDate.getTime() - System.currentTimeMillis();
            mTimeSpanUntilNextEvent.set(timeLeftMilliseconds);

            // The next_until prefix is added only while more than one second remains; from then on
            // the plain title is shown.
            if (timeLeftMilliseconds > 1000)    {
                mNextEventTitle = String.format("%s %s", this.getContext().getResources().getString(R.string.next_until), mNextEvent.getTitle());
            }   else   {
                mNextEventTitle = mNextEvent.getTitle();
            }
        }

        return isDirty;

    }
    /**
     * Clearing resets the span to 0, the grouped count and the title so that no stale countdown
     * survives; a new event only gets its reference here, and its span and title are filled in by
     * the rest of updateEvents.
     */
    private void transitionToEvent(CalendarEvent event) {
        if(event==null) {
            mTimeSpanUntilNextEvent.set(0);
            mGroupedEventCount=0;
            mNextEventTitle = null;
        }
        mNextEvent = event;
    }

    /**
     * Peek layout follows whether a card is visible, as reported by the base class.
     */
    public boolean shouldRenderInPeekMode() {
        return isCardVisible();
    }
    /**
     * Ambient mode shows a white face with the vertical gradient and plain time text, then forces
     * a full redraw in AMBIENT mode, which never selects peek.
     */
    public void applyAmbientSettings()   {
        mFacePaint.setColor(Color.WHITE);
        applyTimeTextShader(null);
        applyBackgroundShader(mAmbientBackgroundGradientShader);
        updateState(WatchMode.AMBIENT, true);

    }

    /**
     * Low-bit mode uses a plain black face and the striped shader on the time digits, then forces
     * a redraw.
     */
    public void applyLowBitSettings()   {
        mFacePaint.setColor(COLOR_LOWBIT_BACKGROUND);
        applyTimeTextShader(mAmbientTextGradientShader);
        applyBackgroundShader(null);
        updateState(WatchMode.LOW_BIT, true);
    }

    /**
     * The background shader comes from the caller and the time text has no shader; the forced
     * update can select peek because the mode is INTERACTIVE.
     */
    public void applyInteractiveSettings(Shader backgroundShader) {
        applyTimeTextShader(null);
        applyBackgroundShader(backgroundShader);
        updateState(WatchMode.INTERACTIVE, true);

    }
    private void applyBackgroundShader(Shader backgroundShader) {
        mFacePaint.setShader(backgroundShader);
    }
    /**
     * Only the digit paints get the shader; unit paints keep their plain color.
     */
    private void applyTimeTextShader(Shader textShader) {
        mLargeMinuteSecondMaskedTextView.getTextPaint().setShader(textShader);
        mSmallHourMaskedTextView.getTextPaint().setShader(textShader);
        mSmallMinuteMaskedTextView.getTextPaint().setShader(textShader);
    }
    /**
     * Returns the gradient for an exact color key, otherwise the entry whose key is nearest by
     * calculateColorDistance; on ties the first key in HashMap iteration order wins. Before
     * sizeChanged fills the table, the loop runs zero times and the lookup of key 0 returns null.
     */
    public NextGradientDefinition gradientForColor(int color) {
        NextGradientDefinition gradient;
        if(mColorsToGradients.containsKey(color)) {
            gradient = mColorsToGradients.get(color);
        }   else   {
            double closestDistance = Double.MAX_VALUE;
            int closestColor = 0;
            for (Integer currentColor : mColorsToGradients.keySet()) {
                double distanceFromOrigin = calculateColorDistance(currentColor, color);
                if(distanceFromOrigin < closestDistance) {
                    closestDistance = distanceFromOrigin;
                    closestColor = currentColor;
                }
            }
            gradient = mColorsToGradients.get(closestColor);

        }
        return gradient;
    }
    /**
     * Weighted RGB distance in which the red and blue weights shift with the mean red level and
     * green is weighted 4. Red 255 against black gives rmean 127.5, red weight about 2.498 and a
     * distance of about 403.
     */
    public double calculateColorDistance(int colorInt1, int colorInt2)
    {
        double rmean  = (Color.red(colorInt1) + Color.red(colorInt2)) / 2.0;
        double r = Color.red(colorInt1) - Color.red(colorInt2);
        double g  = Color.green(colorInt1) - Color.green(colorInt2);
        double b = Color.blue(colorInt1) - Color.blue(colorInt2);
        double weightR  = 2.0 + rmean / 256.0;
        double weightG  = 4.0;
        double weightB  = 2.0 + (255.0 - rmean) / 256.0;
        return Math.sqrt(weightR * r * r + weightG * g * g + weightB * b * b);
    }

    /**
     * A null span or event, or a start more than 21,600,000 ms (six hours) away, selects no-data;
     * an event seven hours out shows the no-data view.
     */
    public boolean shouldShowNoData() {
        return mTimeSpanUntilNextEvent==null || mNextEvent==null||  mTimeSpanUntilNextEvent.getTotalMilliseconds() > MAXIMUM_ACTIVE_EVENT_DISTANCE_MS;
    }
    /**
     * Chooses the singular or plural resource from the count, for example "+1 " plus the singular
     * string; the number in the text is read from mGroupedEventCount, which is the value passed
     * in.
     */
    private String createGroupedEventText(int eventCount) {
        String groupText = "";
        if(eventCount==1) {
            groupText = String.format("+%d %s", mGroupedEventCount, this.getContext().getResources().getString(R.string.next_other_events_singular));
        }else {
            groupText = String.format("+%d %s", mGroupedEventCount, this.getContext().getResources().getString(R.string.next_other_events));
        }
        return groupText;
    }
    /**
     * The no-data view updates five times as often, at one fifth of UpdateRate.SECOND.millis,
     * while the other states use one full second.
     */
    public long getInteractiveUpdateRate() {
        return shouldShowNoData() ? UpdateRate.SECOND.millis / 5 : UpdateRate.SECOND.millis;
    }
}
