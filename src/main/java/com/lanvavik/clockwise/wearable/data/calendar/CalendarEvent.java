/*
 * Holds one calendar event instance as read by the calendar query: title, start and end, all-day
 * flag, location and colour.
 */
package com.lanvavik.clockwise.wearable.data.calendar;

import java.util.Date;

/**
 * One instance of a calendar event. The display colour is the calendar's ARGB colour as a
 * decimal string.
 */
public class CalendarEvent {
    private String mTitle;
    private Date mStart;
    private Date mEnd;
    private boolean mAllDay;
    private String mLocation;
    /**
     * The colour int is kept as decimal text, so a fully opaque colour is a negative number;
     * Integer.parseInt turns it back into the ARGB int.
     */
    private String mDisplayColor;

    public CalendarEvent(String title, Date start, Date end, boolean allDay, String location, String displayColor) {
        mTitle = title;
        // The Date objects are stored as passed, so changing them elsewhere changes this event.
        mStart = start;
        mEnd = end;
        mAllDay = allDay;
        mLocation = location;
        mDisplayColor = displayColor;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public Date getStart() {
        return mStart;
    }

    public Date getEnd() {
        return mEnd;
    }

    public void setEnd(Date end) {
        mEnd = end;
    }

    public boolean isAllDay() {
        return mAllDay;
    }

    public String getLocation() {
        return mLocation;
    }

    public String getDisplayColor() {
        return mDisplayColor;
    }
}
