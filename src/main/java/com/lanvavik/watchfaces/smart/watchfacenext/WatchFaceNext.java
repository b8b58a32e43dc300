/*
 * Runs a calendar watch face that shows the next timed event and opens a detail screen when that
 * event is tapped. onCreate builds the model, sets the renderers for each display mode and starts
 * the calendar helper, whose callbacks put the timed events into the model. Permission callbacks
 * and preference changes update the same model and then redraw. A tap either asks the helper to
 * fetch events again or starts NextTapActivity with details of the next event. Broadcasts tell an
 * open NextTapActivity to toggle its time box or to finish when this face is destroyed.
 */
package com.lanvavik.watchfaces.smart.watchfacenext;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import android.support.wearable.watchface.WatchFaceService;
import android.support.wearable.watchface.WatchFaceStyle;
import android.view.Gravity;

import com.lanvavik.clockwise.common.WatchFaceTime;
import com.lanvavik.clockwise.common.WatchShape;
import com.lanvavik.clockwise.wearable.data.calendar.CalendarEvent;
import com.lanvavik.clockwise.wearable.data.calendar.CalendarWatchFaceHelper;
import com.lanvavik.clockwise.wearable.data.calendar.OnCalendarDataChangedListener;
import com.lanvavik.watchfaces.common.wearable.legacy.LegacyWatchFace;
import com.lanvavik.watchfaces.common.wearable.legacy.UpdateRate;
import com.lanvavik.watchfaces.common.wearable.legacy.WatchTime;
import com.lanvavik.watchfaces.smart.util.CalendarEventUtil;
import com.lanvavik.watchfaces.smart.watchfacenext.tap.NextTapActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class WatchFaceNext extends LegacyWatchFace implements OnCalendarDataChangedListener {

    /*
        Preference Keys
     */
    public static final String PREF_NEXT_SHOW_TIME = "pref_next_show_time";

    /*
        Other Constants
     */
    public static final long TIME_LIMIT = TimeUnit.DAYS.toMillis(10);

    /*
        Data
     */
    private final CalendarWatchFaceHelper mCalendarWatchFaceHelper = new CalendarWatchFaceHelper(TIME_LIMIT);
    /**
     * Null until onCreate runs, which is why getInteractiveModeUpdateRate and onTapCommand check
     * it before use.
     */
    private NextWatchFaceModel mNextWatchFaceModel;

    @Override
    public void onCreate() {
        super.onCreate();

        // watch face model
        mNextWatchFaceModel = new NextWatchFaceModel();
        // Assigned before the calendar helper starts, because onCalendarDataChanged uses this
        // model without a null check.
        setWatchFaceModel(mNextWatchFaceModel);

        // watch face renderers
        NextAmbientRenderer ambientRenderer = new NextAmbientRenderer();
        // One screen-burn renderer instance serves the low-bit, burn-in and combined
        // low-bit-plus-burn-in modes.
        NextScreenBurnRenderer screenBurnRenderer = new NextScreenBurnRenderer();
        setLowBitRenderer(screenBurnRenderer);
        setScreenBurnRenderer(screenBurnRenderer);
        setLowBitAndScreenBurnRenderer(screenBurnRenderer);
        setAmbientRenderer(ambientRenderer);
        setInteractiveRenderer(new NextInteractiveRenderer());

        // setup a calendar listening
        mCalendarWatchFaceHelper.onCreate(getApplicationContext(), this);
        // Asks for events right away; the results come back through onCalendarDataChanged.
        mCalendarWatchFaceHelper.updateCalendarEvents();

        // prefs
        updateConfiguration(PreferenceManager.getDefaultSharedPreferences(this));
    }

    @Override
    public void onDestroy() {
        // Makes an open NextTapActivity finish, because its destroy receiver calls finish on this
        // action.
        sendBroadcast(new Intent(NextTapActivity.INTENT_FILTER_ACTION_DESTROY));
        mCalendarWatchFaceHelper.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onTimeChanged(final WatchFaceTime oldTime, final WatchFaceTime currentTime) {
        super.onTimeChanged(oldTime, currentTime);
    }

    @Override
    protected WatchFaceStyle getWatchFaceStyle() {
        int hotwordGravity;
        int statusBarGravity;

        // A round face centres the hotword indicator and puts the status bar at top centre; any
        // other shape puts both at the left, vertically centred.
        if (getWatchShape() == WatchShape.CIRCLE) {
            hotwordGravity = Gravity.CENTER | Gravity.CENTER_HORIZONTAL;
            statusBarGravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        } else {
            hotwordGravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
            statusBarGravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        }

        // Accepting tap events is what lets onTapCommand receive taps on this face.
        WatchFaceStyle.Builder builder = new WatchFaceStyle.Builder(this)
            .setCardPeekMode(0)
            .setAmbientPeekMode(WatchFaceStyle.AMBIENT_PEEK_MODE_HIDDEN)
            .setPeekOpacityMode(WatchFaceStyle.PEEK_OPACITY_MODE_OPAQUE)
            .setCardProgressMode(WatchFaceStyle.PROGRESS_MODE_NONE)
            .setBackgroundVisibility(WatchFaceStyle.BACKGROUND_VISIBILITY_INTERRUPTIVE)
            .setViewProtection(WatchFaceStyle.PROTECT_STATUS_BAR | WatchFaceStyle.PROTECT_HOTWORD_INDICATOR)
            .setHotwordIndicatorGravity(hotwordGravity)
            .setStatusBarGravity(statusBarGravity)
            .setAcceptsTapEvents(true)
            .setShowSystemUiTime(false);

        return builder.build();
    }

    @Override
    protected long getInteractiveModeUpdateRate() {

        // Falls back to a one-second rate while the model does not exist yet.
        return mNextWatchFaceModel != null
            ? mNextWatchFaceModel.getInteractiveUpdateRate()
            : UpdateRate.SECOND.millis;
    }

    @Override
    public void onWatchFaceConfigChanged(SharedPreferences sharedPreferences, String key) {
        // Only the show-time key matters here: the model is updated, the face is redrawn, and the
        // tap activity is told to toggle its time box.
        if (key.equals(PREF_NEXT_SHOW_TIME)) {
            updateConfiguration(sharedPreferences);
            forceUpdate(WatchTime.getCurrentTime());
            invalidate();

            Intent broadCast = new Intent(NextTapActivity.INTENT_FILTER_ACTION_SHOW_TIME);
            sendBroadcast(broadCast);
        }
    }

    /**
     * Time drawing stays off when the preference has never been set.
     */
    private void updateConfiguration(final SharedPreferences sharedPreferences) {
        ((NextWatchFaceModel) mModel).setDrawingCurrentTime(
            sharedPreferences.getBoolean(PREF_NEXT_SHOW_TIME, false));
    }

    @Override
    public void onPermissionGranted() {
        // Both permission callbacks redraw the face right away so the new permission state shows.
        mNextWatchFaceModel.setHasPermission(true);
        invalidate();
    }

    @Override
    public void onPermissionDenied() {
        mNextWatchFaceModel.setHasPermission(false);
        invalidate();
    }

    @Override
    public void onCalendarDataChanged(final List<CalendarEvent> calendarEvents) {

        // Receiving calendar data means the calendar can be read, so permission is set to true
        // here as well.
        mNextWatchFaceModel.setHasPermission(true);

        // Remove all day events
        final List<CalendarEvent> validEvents = new ArrayList<>();
        for (int i = 0; i < calendarEvents.size(); i++) {
            CalendarEvent event = calendarEvents.get(i);
            CalendarEventUtil.checkNoTitle(this, event);
            // All-day events are dropped and the order is kept, e.g. [all-day holiday, 10:00
            // meeting] gives only [10:00 meeting].
            if (!event.isAllDay()) {
                validEvents.add(event);
            }

        }

        mNextWatchFaceModel.setCalendarEvents(validEvents);
    }

    @Override
    protected void onTapCommand(@WatchFaceService.TapType int tapType, int x, int y, long eventTime) {

        super.onTapCommand(tapType, x, y, eventTime);

        // Only full taps are handled; other tap types are ignored, as is any tap before the model
        // exists.
        if (tapType != WatchFaceService.TAP_TYPE_TAP || mNextWatchFaceModel == null) {
            return;
        }

        // With no permission or no next event, only a tap inside the no-permission target fetches
        // events again; taps anywhere else do nothing.
        if (!mNextWatchFaceModel.hasPermission() || mNextWatchFaceModel.getNextEvent() == null) {
            if (wasNoPermissionTapped(x, y)) {
                mCalendarWatchFaceHelper.updateCalendarEvents();
            }
        } else {
            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service
            // context, not from an activity.
            final Intent next = new Intent(this, NextTapActivity.class);
            next.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The location or the colour may be null; the activity shows a placeholder location
            // and skips the gradient background in those cases.
            String location = mNextWatchFaceModel.getNextEvent().getLocation();
            next.putExtra(NextTapActivity.EXTRA_EVENT_LOCATION, location);
            String color = mNextWatchFaceModel.getNextEvent().getDisplayColor();
            next.putExtra(NextTapActivity.EXTRA_EVENT_DISPLAY_COLOR, color);
            next.putExtra(NextTapActivity.EXTRA_SHOW_TIME, mNextWatchFaceModel.isDrawingCurrentTime());
            next.putExtra(NextTapActivity.EXTRA_ROUND, mNextWatchFaceModel.isRound());
            startActivity(next);
        }
    }

    /**
     * The hit box is a square of side 2 × padding, centred horizontally on the bottom edge of the
     * face, so half of it lies below the face. For a 320 × 320 face with padding 40 it covers x
     * 120 to 200 and y 280 to 360. RectF.contains includes the left and top edges but not the
     * right and bottom.
     */
    private boolean wasNoPermissionTapped(float x, float y) {
        final RectF bounds = new RectF();
        bounds.left = (mNextWatchFaceModel.getFaceWidth() / 2f)
            - mNextWatchFaceModel.getNoPermissionTapTargetPadding();
        bounds.right = (mNextWatchFaceModel.getFaceWidth() / 2f)
            + mNextWatchFaceModel.getNoPermissionTapTargetPadding();
        bounds.top = mNextWatchFaceModel.getFaceHeight()
            - mNextWatchFaceModel.getNoPermissionTapTargetPadding();
        bounds.bottom = mNextWatchFaceModel.getFaceHeight()
            + mNextWatchFaceModel.getNoPermissionTapTargetPadding();

        return bounds.contains(x, y);
    }
}
