/*
 * A watch face service for the Albumen design. It builds one AlbumenWatchFaceModel and sets one
 * renderer for each display mode. It also registers itself with a calendar helper that delivers
 * events and permission results into the model. It applies the stored light/dark theme on creation
 * and on each config change for the theme key. A normal tap either retries the calendar fetch,
 * when permission is missing and the tap hits the icon area, or plays a ripple and writes the
 * opposite theme to the config. Hourly updates prune expired events.
 */
package com.lanvavik.watchfaces.smart.watchfacealbumen;

import android.content.SharedPreferences;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import android.support.wearable.watchface.WatchFaceService;
import android.support.wearable.watchface.WatchFaceStyle;
import android.view.Gravity;

import com.lanvavik.clockwise.wearable.data.calendar.CalendarEvent;
import com.lanvavik.clockwise.wearable.data.calendar.CalendarWatchFaceHelper;
import com.lanvavik.clockwise.wearable.data.calendar.OnCalendarDataChangedListener;
import com.lanvavik.watchfaces.common.wearable.config.ConfigWriteHelper;
import com.lanvavik.watchfaces.common.wearable.legacy.LegacyWatchFace;
import com.lanvavik.watchfaces.common.wearable.legacy.UpdateRate;
import com.lanvavik.watchfaces.common.wearable.legacy.WatchTime;
import com.lanvavik.watchfaces.smart.R;

import java.util.List;

public class WatchFaceAlbumen extends LegacyWatchFace implements OnCalendarDataChangedListener {

    /**
     * 1000 × 60 × 60 × 12 = 43,200,000 ms, passed to the calendar helper.
     */
    private static final long TIME_LIMIT = 1000 * 60 * 60 * 12; //12h

    //Helpers
    private final CalendarWatchFaceHelper mCalendarWatchFaceHelper = new CalendarWatchFaceHelper(TIME_LIMIT);

    private AlbumenWatchFaceModel mAlbumenWatchFaceModel;

    public WatchFaceAlbumen() {
        super();

        mAlbumenWatchFaceModel = new AlbumenWatchFaceModel();
        setWatchFaceModel(mAlbumenWatchFaceModel);

        AlbumenAmbientRenderer ambientRenderer = new AlbumenAmbientRenderer();
        AlbumenScreenBurnRenderer screenBurnRenderer = new AlbumenScreenBurnRenderer();

        // The ambient renderer serves both the low-bit and ambient modes. The screen-burn renderer
        // serves screen-burn mode with or without low-bit.
        setLowBitRenderer(ambientRenderer);
        setScreenBurnRenderer(screenBurnRenderer);
        setLowBitAndScreenBurnRenderer(screenBurnRenderer);
        setAmbientRenderer(ambientRenderer);
        setInteractiveRenderer(new AlbumenInteractiveRenderer());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The helper is given this service as listener before the first fetch, so the results
        // reach onCalendarDataChanged.
        mCalendarWatchFaceHelper.onCreate(getApplicationContext(), this);
        mCalendarWatchFaceHelper.updateCalendarEvents();
        // The stored theme is applied by replaying a config change for the theme key.
        onWatchFaceConfigChanged(PreferenceManager.getDefaultSharedPreferences(this), getString(R.string.albumen_pref_key_light_theme));
    }

    @Override
    public void onDestroy() {
        // The helper is shut down before the parent service is torn down.
        mCalendarWatchFaceHelper.onDestroy();
        super.onDestroy();
    }

    @Override
    protected WatchFaceStyle getWatchFaceStyle() {
        return new WatchFaceStyle.Builder(this).setAmbientPeekMode(WatchFaceStyle.AMBIENT_PEEK_MODE_HIDDEN)
                .setPeekOpacityMode(WatchFaceStyle.PEEK_OPACITY_MODE_OPAQUE).setCardProgressMode(WatchFaceStyle.PROGRESS_MODE_NONE)
                .setBackgroundVisibility(WatchFaceStyle.BACKGROUND_VISIBILITY_INTERRUPTIVE).setViewProtection(WatchFaceStyle.PROTECT_STATUS_BAR | WatchFaceStyle.PROTECT_HOTWORD_INDICATOR)
                .setHotwordIndicatorGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP).setStatusBarGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP).setShowSystemUiTime(false)
                .setCardPeekMode(0).setAcceptsTapEvents(true).build();
    }

    @Override
    protected long getInteractiveModeUpdateRate() {
        return UpdateRate.CONTINUOUS.millis;
    }

    @Override
    public void onPermissionGranted() {
        mAlbumenWatchFaceModel.setHasPermission(true);
        invalidate();
    }

    @Override
    public void onPermissionDenied() {
        mAlbumenWatchFaceModel.setHasPermission(false);
        invalidate();
    }

    @Override
    public void onCalendarDataChanged(List<CalendarEvent> calendars) {
        // Receiving data counts as proof of permission, which clears the icon on the next draw.
        mAlbumenWatchFaceModel.setHasPermission(true);
        mAlbumenWatchFaceModel.setCalendarEvents(calendars);
        invalidate();
    }

    @Override
    protected void onUpdate(UpdateRate updateRate, WatchTime time) {
        // Expired events are only checked on hourly updates.
        if (updateRate == UpdateRate.HOUR) {
            mAlbumenWatchFaceModel.removeExpiredEvents();
        }
    }

    @Override
    public void onWatchFaceConfigChanged(SharedPreferences config, String key) {
        // Config changes for any other key are ignored.
        if (key.equals(getString(R.string.albumen_pref_key_light_theme))){
            // The stored value means "light theme", so it is negated; a missing value (false)
            // gives the dark theme.
            boolean darkTheme = !config.getBoolean(key, false);
            mAlbumenWatchFaceModel.setDarkTheme(darkTheme);
            // There may be no active renderer yet, in which case only the model changes. The cast
            // assumes every renderer extends AlbumenBaseRenderer.
            if (mActiveRenderer != null) {
                ((AlbumenBaseRenderer) mActiveRenderer).forceUpdateColors(mAlbumenWatchFaceModel);
            }
            forceUpdate(WatchTime.getCurrentTime());
            invalidate();
        }
    }

    private void toggleTheme() {
        boolean darkTheme = false;
        if (!mAlbumenWatchFaceModel.getDarkTheme()) {
            darkTheme = true;
        }
        // The model is not changed here; only the opposite light-theme flag is written. For
        // example, while dark the value true is pushed. The model changes only when
        // onWatchFaceConfigChanged runs for this key.
        ConfigWriteHelper.pushLegacyConfig(this, mWearableAPIHelper, getString(R.string.albumen_pref_key_light_theme), !darkTheme);
    }

    @Override
    protected void onTapCommand(@WatchFaceService.TapType int tapType, int x, int y, long eventTime) {
        super.onTapCommand(tapType, x, y, eventTime);

        switch (tapType) {

            case WatchFaceService.TAP_TYPE_TAP:
                if (mAlbumenWatchFaceModel == null)
                    return;

                // The icon tap area only counts while permission is missing; otherwise any tap,
                // including one there, toggles the theme.
                if (!mAlbumenWatchFaceModel.hasPermission() && wasNoPermissionTapped(x, y)) {
                    mCalendarWatchFaceHelper.updateCalendarEvents();
                } else {
                    mAlbumenWatchFaceModel.getWatchFaceAnimation().onTap(x, y);
                    toggleTheme();
                }

                break;

            case WatchFaceService.TAP_TYPE_TOUCH_CANCEL:
                // Drop out
                break;

            default:
                break;
        }
    }

    private boolean wasNoPermissionTapped(float x, float y) {
        RectF noPermissionTapRect = new RectF();
        // The tap area is a square of side 2 × padding, centered horizontally and at height minus
        // offset vertically. For example, on a 320×320 face with padding 30 and offset 40, x runs
        // from 130 to 190 and y from 250 to 310.
        noPermissionTapRect.left = mAlbumenWatchFaceModel.getFaceWidth() / 2.0f - mAlbumenWatchFaceModel.getNoPermissionTapTargetPadding();
        noPermissionTapRect.right = mAlbumenWatchFaceModel.getFaceWidth() / 2.0f + mAlbumenWatchFaceModel.getNoPermissionTapTargetPadding();
        noPermissionTapRect.top = mAlbumenWatchFaceModel.getFaceHeight() - mAlbumenWatchFaceModel.getNoPermissionIconVerticalOffsetFromBottom() - mAlbumenWatchFaceModel.getNoPermissionTapTargetPadding();
        noPermissionTapRect.bottom = mAlbumenWatchFaceModel.getFaceHeight() - mAlbumenWatchFaceModel.getNoPermissionIconVerticalOffsetFromBottom() + mAlbumenWatchFaceModel.getNoPermissionTapTargetPadding();
        // RectF.contains treats the right and bottom edges as outside the rectangle.
        return noPermissionTapRect.contains(x, y);
    }
}
