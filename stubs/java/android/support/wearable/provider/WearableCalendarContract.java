/*
 * Stand-in for the Wear support library's WearableCalendarContract (the library is not served):
 * the watch's calendar provider, which holds the phone's events of the coming days. Its columns
 * are those of the framework's CalendarContract.Instances.
 */
package android.support.wearable.provider;

import android.net.Uri;

public final class WearableCalendarContract {
    public static final String AUTHORITY = "com.google.android.wearable.provider.calendar";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    public static final class Instances {
        /** Append the window's begin and end in milliseconds as two more path segments. */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(WearableCalendarContract.CONTENT_URI, "instances/when");
    }
}
