/*
 * Loads upcoming calendar instances for a watch face and pushes them to a listener. onCreate
 * stores the context and listener and registers a content observer and a provider-changed
 * receiver; these, a five-minute self-repost and direct calls all go through updateCalendarEvents.
 * That method checks READ_CALENDAR, runs queryEvents on a single background thread and posts the
 * resulting list back to the main looper. onDestroy must follow onCreate: it unregisters both,
 * stops the refresh and the executor and drops the listener so late results are discarded.
 */
package com.lanvavik.clockwise.wearable.data.calendar;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.CalendarContract;
import android.support.wearable.provider.WearableCalendarContract;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Reads the watch's calendar: the event instances from now to now plus the time limit, sorted by
 * start. It reads on updateCalendarEvents, when the calendar changes and every few minutes, off
 * the main thread, and hands each fresh list to the listener on the main thread. Without
 * READ_CALENDAR it reports onPermissionDenied instead.
 */
public class CalendarWatchFaceHelper {
    /**
     * 5 × 60 × 1000 = 300000 ms; each update pushes the next automatic refresh this far away.
     */
    private static final long REFRESH_INTERVAL_MILLIS = 5 * 60 * 1000;
    /**
     * Column order matches the indexes 0 to 5 read in queryEvents; reordering one needs the other
     * changed.
     */
    private static final String[] PROJECTION = {
            CalendarContract.Instances.TITLE,
            CalendarContract.Instances.BEGIN,
            CalendarContract.Instances.END,
            CalendarContract.Instances.ALL_DAY,
            CalendarContract.Instances.EVENT_LOCATION,
            CalendarContract.Instances.DISPLAY_COLOR,
    };

    private final long mTimeLimit;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * One thread, so queries run one after another and their results are posted in the order the
     * updates were asked for.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private Context mContext;
    private OnCalendarDataChangedListener mListener;

    private final Runnable mRefresh = new Runnable() {
        @Override
        public void run() {
            updateCalendarEvents();
        }
    };

    /**
     * Built with the main handler, so onChange runs on the main thread.
     */
    private final ContentObserver mObserver = new ContentObserver(mHandler) {
        @Override
        public void onChange(boolean selfChange) {
            updateCalendarEvents();
        }
    };

    private final BroadcastReceiver mProviderChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateCalendarEvents();
        }
    };

    /**
     * @param timeLimitMillis how far ahead to read
     */
    public CalendarWatchFaceHelper(long timeLimitMillis) {
        mTimeLimit = timeLimitMillis;
    }

    public void onCreate(Context context, OnCalendarDataChangedListener listener) {
        mContext = context;
        mListener = listener;
        // true also reports changes to URIs below this one.
        context.getContentResolver().registerContentObserver(WearableCalendarContract.CONTENT_URI, true, mObserver);
        IntentFilter filter = new IntentFilter(Intent.ACTION_PROVIDER_CHANGED);
        // Scheme and authority limit the receiver to provider-changed broadcasts for the wearable
        // calendar.
        filter.addDataScheme("content");
        filter.addDataAuthority(WearableCalendarContract.AUTHORITY, null);
        context.registerReceiver(mProviderChangedReceiver, filter);
    }

    public void onDestroy() {
        mHandler.removeCallbacks(mRefresh);
        mContext.getContentResolver().unregisterContentObserver(mObserver);
        mContext.unregisterReceiver(mProviderChangedReceiver);
        mExecutor.shutdown();
        // Results still in flight find a null listener and are dropped.
        mListener = null;
    }

    public void updateCalendarEvents() {
        // Replaces the pending refresh, so every update restarts the five-minute timer, even when
        // permission is missing.
        mHandler.removeCallbacks(mRefresh);
        mHandler.postDelayed(mRefresh, REFRESH_INTERVAL_MILLIS);
        if (mContext.checkSelfPermission(Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            // Posted rather than called, so the listener hears both outcomes on the main thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.onPermissionDenied();
                    }
                }
            });
            return;
        }
        // Read on the calling thread, so the window is fixed when the update is asked for, not
        // when the query runs.
        final long begin = System.currentTimeMillis();
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // With a one-hour limit asked for at 10:00, the window runs from 10:00 to 11:00.
                final List<CalendarEvent> events = queryEvents(begin, begin + mTimeLimit);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null) {
                            mListener.onCalendarDataChanged(events);
                        }
                    }
                });
            }
        });
    }

    private List<CalendarEvent> queryEvents(long begin, long end) {
        Uri.Builder builder = WearableCalendarContract.Instances.CONTENT_URI.buildUpon();
        // The instances URI takes the window's begin and end, in milliseconds, as path segments.
        ContentUris.appendId(builder, begin);
        ContentUris.appendId(builder, end);
        List<CalendarEvent> events = new ArrayList<>();
        // The selection drops instances that already ended; try-with-resources closes the cursor,
        // and a null cursor gives an empty list.
        try (Cursor cursor = mContext.getContentResolver().query(builder.build(), PROJECTION,
                CalendarContract.Instances.END + " > ?", new String[]{String.valueOf(begin)},
                CalendarContract.Instances.BEGIN + " ASC")) {
            while (cursor != null && cursor.moveToNext()) {
                // A non-zero all-day column becomes true; column 5, the display colour int,
                // becomes decimal text.
                events.add(new CalendarEvent(
                        cursor.getString(0),
                        new Date(cursor.getLong(1)),
                        new Date(cursor.getLong(2)),
                        cursor.getInt(3) != 0,
                        cursor.getString(4),
                        String.valueOf(cursor.getInt(5))));
            }
        }
        return events;
    }
}
