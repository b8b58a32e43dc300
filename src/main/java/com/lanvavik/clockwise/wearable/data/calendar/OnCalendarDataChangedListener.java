package com.lanvavik.clockwise.wearable.data.calendar;

import java.util.List;

/**
 * Hears the calendar's events and whether they may be read.
 */
public interface OnCalendarDataChangedListener {

    void onCalendarDataChanged(List<CalendarEvent> calendarEvents);

    void onPermissionDenied();
}
