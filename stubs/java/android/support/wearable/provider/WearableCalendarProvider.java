/*
 * Stand-in for Wear OS's calendar provider (part of the host): holds the event instances the host
 * inserts at content://<authority>/instances, and answers queries on
 * Instances.CONTENT_URI/<begin>/<end> with the instances that overlap that window, filtered and
 * sorted as asked. Inserting tells observers and sends ACTION_PROVIDER_CHANGED.
 */
package android.support.wearable.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract.Instances;

import java.util.List;

/**
 * Keeps inserted instances in an in-memory SQLite table. A query reads begin and end from path
 * segments 2 and 3 (instances/when/<begin>/<end>) and keeps rows with BEGIN < end and END > begin,
 * joined by AND to any caller selection, whose arguments come after those two.
 */
public class WearableCalendarProvider extends ContentProvider {
    private SQLiteDatabase mDatabase;

    @Override
    public boolean onCreate() {
        mDatabase = SQLiteDatabase.create(null);
        mDatabase.execSQL("CREATE TABLE instances (" + Instances.TITLE + " TEXT, " + Instances.BEGIN + " INTEGER, "
                + Instances.END + " INTEGER, " + Instances.ALL_DAY + " INTEGER DEFAULT 0, "
                + Instances.EVENT_LOCATION + " TEXT, " + Instances.DISPLAY_COLOR + " INTEGER DEFAULT 0)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> segments = uri.getPathSegments();
        String window = Instances.BEGIN + " < ? AND " + Instances.END + " > ?";
        String where = selection == null ? window : window + " AND (" + selection + ")";
        int extra = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[2 + extra];
        args[0] = segments.get(3);
        args[1] = segments.get(2);
        if (extra > 0) {
            System.arraycopy(selectionArgs, 0, args, 2, extra);
        }
        return mDatabase.query("instances", projection, where, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mDatabase.insert("instances", null, values);
        getContext().getContentResolver().notifyChange(WearableCalendarContract.CONTENT_URI, null);
        getContext().sendBroadcast(new Intent(Intent.ACTION_PROVIDER_CHANGED, WearableCalendarContract.CONTENT_URI));
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mDatabase.delete("instances", selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mDatabase.update("instances", values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
