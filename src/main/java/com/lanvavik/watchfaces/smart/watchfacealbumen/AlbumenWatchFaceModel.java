/*
 * Holds the sizes, paints, theme flag, permission flag and calendar events that the Albumen
 * renderers read while drawing. Sizes are read in sizeChanged, which then calls init, so the paint
 * widths and icon bounds are always computed from the current sizes. Incoming calendar events have
 * all-day entries removed and overlapping or touching entries merged. A dirty flag is raised
 * whenever the stored list changes, and removeExpiredEvents later drops entries that ended at
 * least twelve hours earlier. Changing the theme starts the tap ripple animation.
 */
package com.lanvavik.watchfaces.smart.watchfacealbumen;

import android.graphics.Color;
import android.graphics.Paint;

import com.lanvavik.clockwise.wearable.WatchFace;
import com.lanvavik.clockwise.wearable.data.calendar.CalendarEvent;
import com.lanvavik.watchfaces.common.wearable.animation.WatchFaceTapRippleAnimation;
import com.lanvavik.watchfaces.common.wearable.legacy.WatchFaceModel;
import com.lanvavik.watchfaces.common.wearable.paint.WatchFaceFillPaint;
import com.lanvavik.watchfaces.common.wearable.paint.WatchFaceStrokePaint;
import com.lanvavik.watchfaces.common.wearable.util.DisplayUtil;
import com.lanvavik.watchfaces.smart.R;
import com.wnafee.vector.compat.VectorDrawable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AlbumenWatchFaceModel extends WatchFaceModel {

    /**
     * Subtracted from the hand stroke width to get the black overlay width. For example, a 10 px
     * hand gets a 6 px overlay, leaving about 2 px of hand paint on each side.
     */
    private static final int HAND_OVERLAY_MARGIN = 4;

    //Constants
    private long EXPIRY_TIME_MILLIS = 1000 * 60 * 60 * 12; //12h


    /**
     * These sizes stay 0 until sizeChanged fills them from dimension resources.
     */
    private float mCenterDotRadius;
    private float mHourHandLength;
    private float mHourMinuteHandStrokeWidth;
    private float mMinuteHandLength;
    private float mSecondHandLength;
    /**
     * This is the only size with a non-zero default; sizeChanged never overwrites it.
     */
    private float mSecondHandStrokeWidth = 1;
    private float mOutlineStrokeWidth;
    private float mNoPermissionIconWidth;
    private float mNoPermissionIconHeight;
    private float mNoPermissionIconVerticalOffsetFromBottom;
    private float mNoPermissionTapTargetPadding;

    //Paint
    private Paint mFacePaint = new WatchFaceFillPaint();
    private Paint mPathPaint = new WatchFaceStrokePaint();
    private Paint mAlbumenPaint = new WatchFaceFillPaint();
    private Paint mHandDotPaint = new WatchFaceFillPaint();
    private Paint mHourMinuteHandPaint = new WatchFaceStrokePaint();
    /**
     * Drawn over the hour and minute hands by the screen-burn renderer; init makes it black and
     * narrower.
     */
    private Paint mHourMinuteHandScreenBurnPaint = new WatchFaceStrokePaint();
    private Paint mSecondHandPaint = new WatchFaceStrokePaint();

    /**
     * Starts true, so no icon is shown until a permission denial is reported.
     */
    private boolean mHasPermission = true;

    // Tap ripple
    private WatchFaceTapRippleAnimation mWatchFaceAnimation = null;

    private List<CalendarEvent> mCalendarEvents = new ArrayList<>();
    /**
     * Set on every setCalendarEvents and on any expiry removal. It is only cleared through
     * setCalendarEventsDirty.
     */
    private boolean mCalendarEventsDirty = false;
    private boolean mDarkTheme = true;

    private VectorDrawable mNoPermissionIcon;

    public Paint getFacePaint() {
        return mFacePaint;
    }

    public Paint getAlbumenPaint() {
        return mAlbumenPaint;
    }

    public Paint getHandDotPaint() {
        return mHandDotPaint;
    }

    public Paint getHourMinuteHandPaint() {
        return this.mHourMinuteHandPaint;
    }

    public Paint getHourMinuteHandScreenBurnPaint() {
        return this.mHourMinuteHandScreenBurnPaint;
    }

    public float getCenterDotRadius() {
        return mCenterDotRadius;
    }

    public float getHourHandLength() {
        return mHourHandLength;
    }

    public float getMinuteHandLength() {
        return mMinuteHandLength;
    }

    public float getSecondHandLength() {
        return mSecondHandLength;
    }

    public float getOutlineStrokeWidth() {
        return mOutlineStrokeWidth;
    }

    public Paint getSecondHandPaint() {
        return mSecondHandPaint;
    }

    public List<CalendarEvent> getCalendarEvents() {
        return mCalendarEvents;
    }

    public void setCalendarEvents(List<CalendarEvent> calendarEvents) {
        // Both steps work on the caller's list and its event objects: all-day events are removed
        // from it, and merged events have their end times rewritten.
        mCalendarEvents = combineAdjacentCalendarEvents(removeAllDayEvents(calendarEvents));
        setCalendarEventsDirty(true);
    }

    public boolean isCalendarEventsDirty() {
        return mCalendarEventsDirty;
    }

    public void setCalendarEventsDirty(boolean calendarEventsDirty) {
        mCalendarEventsDirty = calendarEventsDirty;
    }

    public boolean getDarkTheme() {
        return mDarkTheme;
    }

    public void setDarkTheme(boolean darkTheme) {
        boolean prevTheme = mDarkTheme;
        mDarkTheme = darkTheme;
        // The ripple only starts when the theme actually flips; setting the same value again does
        // nothing visible.
        if (prevTheme != darkTheme) {
            if (mWatchFaceAnimation != null) {
                mWatchFaceAnimation.tryAnimatingForTap();
            }
        }
    }

    public WatchFaceTapRippleAnimation getWatchFaceAnimation() {
        return mWatchFaceAnimation;
    }

    public boolean hasPermission() {
        return mHasPermission;
    }

    public void setHasPermission(boolean hasPermission) {
        this.mHasPermission = hasPermission;
    }


    public void setDarkThemeNoPermissionIcon() {
        // The dark theme uses the light-coloured icon; the bounds come from the icon sizes read in
        // sizeChanged.
        this.mNoPermissionIcon = VectorDrawable.getDrawable(getContext(), R.drawable.no_event_icon_light);
        this.mNoPermissionIcon.setBounds(0,0,(int) mNoPermissionIconWidth, (int) mNoPermissionIconHeight);
    }

    public void setLightThemeNoPermissionIcon() {
        // The light theme uses the dark-coloured icon, with the same bounds as the dark-theme
        // variant.
        this.mNoPermissionIcon = VectorDrawable.getDrawable(getContext(), R.drawable.no_event_icon_dark);
        this.mNoPermissionIcon.setBounds(0,0,(int) mNoPermissionIconWidth, (int) mNoPermissionIconHeight);
    }

    public VectorDrawable getNoPermissionIcon() {
        return mNoPermissionIcon;
    }

    public float getNoPermissionIconVerticalOffsetFromBottom() {
        return mNoPermissionIconVerticalOffsetFromBottom;
    }

    public float getNoPermissionTapTargetPadding() {
        return mNoPermissionTapTargetPadding;
    }

    @Override
    public void init(WatchFace watchFace) {
        //Paints
        mPathPaint.setStrokeWidth(mOutlineStrokeWidth);
        mHourMinuteHandPaint.setStrokeWidth(mHourMinuteHandStrokeWidth);
        mHourMinuteHandScreenBurnPaint.setColor(Color.BLACK);
        // The overlay is HAND_OVERLAY_MARGIN narrower than the hand stroke.
        mHourMinuteHandScreenBurnPaint.setStrokeWidth(mHourMinuteHandStrokeWidth - HAND_OVERLAY_MARGIN);
        mSecondHandPaint.setStrokeWidth(mSecondHandStrokeWidth);
        // A new ripple animation is created on every call, sized to the current face and shape.
        mWatchFaceAnimation = new WatchFaceTapRippleAnimation(watchFace.getWidth(), watchFace.getHeight(), isRound());
        // Each init resets the icon to the dark-theme variant, using the current icon size.
        setDarkThemeNoPermissionIcon();
    }

    @Override
    public void sizeChanged(WatchFace watchFace) {

        mCenterDotRadius = DisplayUtil.getPixels(watchFace, R.dimen.albumen_center_dot_radius);
        mHourHandLength = DisplayUtil.getPixels(watchFace, R.dimen.albumen_hour_hand_length);
        mMinuteHandLength = DisplayUtil.getPixels(watchFace, R.dimen.albumen_minute_hand_length);
        mHourMinuteHandStrokeWidth = DisplayUtil.getPixels(watchFace, R.dimen.albumen_hour_minute_hand_stroke_width);
        mSecondHandLength = DisplayUtil.getPixels(watchFace, R.dimen.albumen_second_hand_length);
        mOutlineStrokeWidth = DisplayUtil.getPixels(watchFace, R.dimen.albumen_outline_stroke_width);
        mNoPermissionIconWidth = DisplayUtil.getPixels(watchFace, R.dimen.albumen_no_permission_icon_width);
        mNoPermissionIconHeight = DisplayUtil.getPixels(watchFace, R.dimen.albumen_no_permission_icon_height);
        mNoPermissionIconVerticalOffsetFromBottom = DisplayUtil.getPixels(watchFace, R.dimen.albumen_no_permission_icon_vertical_offset_from_bottom);
        mNoPermissionTapTargetPadding = DisplayUtil.getPixels(watchFace, R.dimen.albumen_no_permission_tap_target_padding);
        // Called last, so the paints and icon pick up the sizes just read.
        init(watchFace);
    }

    /**
     * Removes all-day events from the given list, since they have no concrete time.
     */
    private List<CalendarEvent> removeAllDayEvents(List<CalendarEvent> calendarEvents) {
        // Matches are collected first and removed afterwards, because removing during the for-each
        // loop would throw ConcurrentModificationException.
        List<CalendarEvent> eventsToRemove = new ArrayList<>();
        for (CalendarEvent calendarEvent : calendarEvents) {
            if (calendarEvent.isAllDay()) {
                eventsToRemove.add(calendarEvent);
            }
        }
        calendarEvents.removeAll(eventsToRemove);
        return calendarEvents;
    }

    /**
     * Merges events that overlap or touch into one block. If one event ends when or after the next begins, they become one big event.
     */
    private List<CalendarEvent> combineAdjacentCalendarEvents(List<CalendarEvent> calendarEvents) {
        // Each event is compared only with the latest block, so merging relies on the list being
        // ordered by start time. For example, 9:00–10:00, 9:30–11:00, 11:00–12:00 and 13:00–14:00
        // give 9:00–12:00 and 13:00–14:00. An empty list gives an empty result.
        List<CalendarEvent> combinedEvents = new ArrayList<>();
        CalendarEvent currentCombinedEvent = null;
        for (CalendarEvent calendarEvent : calendarEvents) {
            if (currentCombinedEvent == null) {
                currentCombinedEvent = calendarEvent;
                combinedEvents.add(currentCombinedEvent);
                continue;
            }

            // If the there is a time gap between the current combined event and the next event in the list
            if (currentCombinedEvent.getEnd().getTime() < calendarEvent.getStart().getTime()) {
                currentCombinedEvent = calendarEvent;
                combinedEvents.add(currentCombinedEvent);
                continue;
            }
            // If we got to this point then we need to combine

            Date endTime = calendarEvent.getEnd();
            // The later of the two ends is kept, so a contained event cannot shorten the block.
            // For example, 9:00–12:00 followed by 10:00–11:00 still ends at 12:00.
            if (currentCombinedEvent.getEnd().getTime() > endTime.getTime()) {
                endTime = currentCombinedEvent.getEnd();
            }
            // This changes the first event of the block in place; the later events are simply not
            // added.
            currentCombinedEvent.setEnd(endTime);
        }
        return combinedEvents;
    }

    public void removeExpiredEvents() {
        List<CalendarEvent> expiredEvents = new ArrayList<>();
        for (CalendarEvent calendarEvent : mCalendarEvents) {
            // An event that ended 13 hours ago is removed; one that ended 11 hours ago is kept.
            // Events that have not ended yet give a negative value and stay.
            long timeSinceEnd = System.currentTimeMillis() - calendarEvent.getEnd().getTime();
            if (timeSinceEnd >= EXPIRY_TIME_MILLIS) {
                expiredEvents.add(calendarEvent);
            }
        }
        // removeAll returns true only if something was removed, so the dirty flag is raised only
        // on an actual change.
        boolean hasRemovedEvents = mCalendarEvents.removeAll(expiredEvents);
        if (hasRemovedEvents) {
            mCalendarEventsDirty = true;
        }
    }
}
