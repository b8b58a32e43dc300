/*
 * Replaces a calendar event's blank or whitespace-only title with a localized placeholder string;
 * null events and null titles are left unchanged.
 */
package com.lanvavik.watchfaces.smart.util;

import android.content.Context;

import com.lanvavik.clockwise.wearable.data.calendar.CalendarEvent;
import com.lanvavik.watchfaces.smart.R;

public class CalendarEventUtil {
  public static void checkNoTitle(Context context, CalendarEvent event) {
    if ((event != null && event.getTitle() != null && event.getTitle()
        .trim()
        .isEmpty())) {
      event.setTitle(context.getString(R.string.calendar_event_no_title));
    }
  }
}
