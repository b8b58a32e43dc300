/*
 * Shows the detail screen for a tapped calendar event: its location, a gradient background picked
 * from the event colour, and an optional current-time box. Values come in as intent extras in
 * onCreate. The views are built only after the WatchViewStub has inflated its layout. While the
 * activity is resumed, three receivers are active: system time and zone changes refresh the clock
 * text, the show-time action toggles the time box, and the destroy action finishes the activity.
 * Sizes go through getPixels, which scales dimension resources with the screen width.
 */
package com.lanvavik.watchfaces.smart.watchfacenext.tap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.wearable.view.WatchViewStub;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvavik.watchfaces.common.wearable.paint.WatchFaceFillPaint;
import com.lanvavik.watchfaces.smart.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class NextTapActivity extends NextTapBaseActivity {

    /**
     * If the location still wraps to more than this many lines after its font size is chosen, the
     * label is pushed down and bottom padding is added.
     */
    private static final int CENTER_CONTENT_MAX_LINES = 4;
    /**
     * If the location wraps to more than this many lines at its initial size, the small font is
     * used instead of the large one.
     */
    private static final int LARGE_TEXT_MAX_LINES = 2;

    public static final String INTENT_FILTER_ACTION_SHOW_TIME = "com.lanvavik.watchfaces.smart.next.show_time";
    public static final String INTENT_FILTER_ACTION_DESTROY = "com.lanvavik.watchfaces.smart.next.destroy";

    public static final String EXTRA_EVENT_LOCATION = "EXTRA_EVENT_LOCATION";
    public static final String EXTRA_EVENT_DISPLAY_COLOR = "EXTRA_EVENT_DISPLAY_COLOR";
    public static final String EXTRA_SHOW_TIME = "EXTRA_SHOW_TIME";
    public static final String EXTRA_ROUND = "EXTRA_ROUND";

    /**
     * Black with alpha 0x42 (66 of 255, about a quarter opaque).
     */
    private static final int COLOR_TIME_BOX_BACKGROUND = 0x42000000;

    /**
     * The filters are built once in the static block and shared by all instances.
     */
    private static IntentFilter sIntentFilter;

    private static IntentFilter sShowTimeIntentFilter;
    private static IntentFilter sDestroyIntentFilter;

    static {
        sIntentFilter = new IntentFilter();
        sIntentFilter.addAction(Intent.ACTION_TIME_TICK);
        sIntentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        sIntentFilter.addAction(Intent.ACTION_TIME_CHANGED);

        sShowTimeIntentFilter = new IntentFilter(INTENT_FILTER_ACTION_SHOW_TIME);
        sDestroyIntentFilter = new IntentFilter(INTENT_FILTER_ACTION_DESTROY);
    }

    private String mLocation = "";
    private String mDisplayColor = "";
    private boolean mShowTime = false;
    private boolean mIsRound = false;

    /**
     * Each formatter keeps the time zone it was given; onResume and zone-change broadcasts reset
     * it. The 12-hour pattern has no AM/PM marker.
     */
    private SimpleDateFormat m24HourFormatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private SimpleDateFormat m12HourFormatter = new SimpleDateFormat("h:mm", Locale.getDefault());

    private final BroadcastReceiver mTimeChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            // The formatter zones are reset before the text is refreshed; otherwise the text would
            // still show the old zone's time.
            if (action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
                m24HourFormatter.setTimeZone(TimeZone.getDefault());
                m12HourFormatter.setTimeZone(TimeZone.getDefault());
                updateTime();
            } else if (action.equals(Intent.ACTION_TIME_TICK) || action.equals(Intent.ACTION_TIME_CHANGED)) {
                updateTime();
            }
        }
    };

    private final BroadcastReceiver mShowTimeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (INTENT_FILTER_ACTION_SHOW_TIME.equals(intent.getAction())) {

                WatchViewStub stub = (WatchViewStub) findViewById(R.id.watchfacenext_tap_stub);
                if (stub != null) {
                    // Flips the local flag rather than reading the preference, so it follows the
                    // watch face only through these broadcasts.
                    mShowTime = !mShowTime;

                    if (mShowTime) {
                        drawTime(stub);
                    } else {
                        hideTime(stub);
                    }
                }
            }
        }
    };

    private final BroadcastReceiver mWatchFaceDestroyedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(INTENT_FILTER_ACTION_DESTROY)) {
                finish();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.watchface_next_tap);

        // A missing or empty location is replaced by the placeholder string.
        mLocation = getIntent().getStringExtra(EXTRA_EVENT_LOCATION);
        if (mLocation == null || "".equals(mLocation)) {
            mLocation = getString(R.string.next_no_location);
        }
        mDisplayColor = getIntent().getStringExtra(EXTRA_EVENT_DISPLAY_COLOR);
        mShowTime = getIntent().getBooleanExtra(EXTRA_SHOW_TIME, false);
        mIsRound = getIntent().getBooleanExtra(EXTRA_ROUND, false);

        WatchViewStub stub = (WatchViewStub) findViewById(R.id.watchfacenext_tap_stub);
        // The stub's child views exist only after it inflates its round or rectangular layout, so
        // all view setup waits for this callback.
        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {

            @Override
            public void onLayoutInflated(WatchViewStub stub) {

                if (mDisplayColor != null && !mDisplayColor.isEmpty()) {
                    // The colour extra is read as a decimal int; the base class maps it to the
                    // nearest gradient it knows.
                    int color = Integer.parseInt(mDisplayColor);
                    stub.findViewById(R.id.watchfacenext_tap_layout).setBackground(getBackgroundGradient(color));
                }

                if (mShowTime) {
                    drawTime(stub);
                } else {
                    hideTime(stub);
                }

                drawLocation(stub);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registered only while resumed and unregistered in onPause, so broadcasts sent while the
        // activity is paused are not received.
        registerReceiver(mTimeChangedReceiver, sIntentFilter);
        registerReceiver(mShowTimeReceiver, sShowTimeIntentFilter);
        registerReceiver(mWatchFaceDestroyedReceiver, sDestroyIntentFilter);
        // Zone changes and ticks are missed while paused.
        m24HourFormatter.setTimeZone(TimeZone.getDefault());
        m12HourFormatter.setTimeZone(TimeZone.getDefault());
        updateTime();
    }

    @Override
    public void onPause() {
        super.onPause();

        unregisterReceiver(mTimeChangedReceiver);
        unregisterReceiver(mShowTimeReceiver);
        unregisterReceiver(mWatchFaceDestroyedReceiver);
    }

    /**
     * INVISIBLE keeps the time layout's space reserved, so the location views do not move when the
     * box is hidden.
     */
    private void hideTime(WatchViewStub stub) {
        stub.findViewById(R.id.watchfacenext_tap_time_layout).setVisibility(View.INVISIBLE);
    }

    private void drawTime(WatchViewStub stub) {

        final Paint timeBoxFillPaint = new WatchFaceFillPaint();
        timeBoxFillPaint.setColor(COLOR_TIME_BOX_BACKGROUND);

        // The corner radius is half of the diameter resource.
        float boxCornerSize = 0.5f * getPixels(R.dimen.next_current_time_box_corner_diameter);

        float textWidth = getPixels(R.dimen.next_current_time_bounds_right) - getPixels(R.dimen.next_current_time_bounds_left);
        float textHeight = getPixels(R.dimen.next_current_time_bounds_bottom) - getPixels(R.dimen.next_current_time_bounds_top);
        RectF textBounds = new RectF(0,0, textWidth, textHeight);

        // A new bitmap is made on every call. The (int) casts drop the fraction, e.g. 60.8 becomes
        // 60 px, and a zero size would make createBitmap throw.
        Bitmap b = Bitmap.createBitmap((int)textWidth, (int)textHeight, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawRoundRect(textBounds, boxCornerSize, boxCornerSize, timeBoxFillPaint);

        ImageView timeBoxFill = (ImageView) stub.findViewById(R.id.watchfacenext_tap_time_bg);
        timeBoxFill.setImageBitmap(b);

        String timeString;
        // The 24-hour system setting is checked on every call, so a change to it takes effect at
        // the next update.
        if(DateFormat.is24HourFormat(getApplicationContext())){
            timeString = m24HourFormatter.format(new Date());
        } else {
            timeString = m12HourFormatter.format(new Date());
        }
        TextView timeView = ((TextView) stub.findViewById(R.id.watchfacenext_tap_time));
        timeView.setText(timeString);
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPixels(R.dimen.next_current_time_text_size));

        // The top padding matches the top bound, so the box sits at that distance from the top of
        // the layout.
        stub.findViewById(R.id.watchfacenext_tap_time_layout)
                .setPadding(0, (int) getPixels(R.dimen.next_current_time_bounds_top), 0, 0);
        stub.findViewById(R.id.watchfacenext_tap_time_layout).setVisibility(View.VISIBLE);
    }

    /**
     * Treats the resource's pixel size as measured on a 160-pixel-wide reference and scales it to
     * the real screen width: a 20 px resource on a 320 px screen gives 20 / 160 × 320 = 40 px. The
     * display is queried on every call.
     */
    private float getPixels(int resId) {

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);

        return ((float) getResources().getDimensionPixelSize(resId) / 160) * size.x;
    }

    /**
     * The text is updated even while the time box is hidden, so it is already current when the box
     * is shown. findViewById can return null before the stub has inflated, and the resulting
     * exception is swallowed; drawTime sets the text later.
     */
    private void updateTime() {
        try {
            String timeString;
            if(DateFormat.is24HourFormat(getApplicationContext())){
                timeString = m24HourFormatter.format(new Date());
            } else {
                timeString = m12HourFormatter.format(new Date());
            }
            ((TextView) findViewById(R.id.watchfacenext_tap_time)).setText(timeString);

        } catch (NullPointerException e) {
            // Time is sometimes not initialised
        }
    }

    /**
     * The location is measured with StaticLayout at the available width to choose its font size.
     * It is then measured again at that size to decide whether the long-text spacing is needed.
     */
    private void drawLocation(WatchViewStub stub) {
        TextView locationLabel = ((TextView)
                stub.findViewById(R.id.watchfacenext_tap_location_label));
        locationLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPixels(R.dimen.next_location_label_font_size));
        final int screenHorizontalMargin = (int) getPixels(R.dimen.next_location_horizontal_margin);
        stub.findViewById(R.id.watchfacenext_location_scrollview).setPaddingRelative(
                screenHorizontalMargin, 0, screenHorizontalMargin, 0);
        locationLabel.setPaddingRelative(screenHorizontalMargin, 0, screenHorizontalMargin, 0);
        TextView locationView = ((TextView)
                stub.findViewById(R.id.watchfacenext_tap_location));
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);

        // The available width is the screen width minus both margins, e.g. 320 − 2 × 20 = 280.
        int maxWidth = Math.round(size.x - (screenHorizontalMargin * 2f));
        // This first measurement uses whatever text size locationView has before this method
        // changes it.
        StaticLayout sl = new StaticLayout(mLocation, locationView.getPaint(), maxWidth,
            Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        if (sl.getLineCount() > LARGE_TEXT_MAX_LINES) {
            locationView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getPixels(R.dimen.next_location_font_size_small));
        } else {
            locationView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getPixels(R.dimen.next_location_font_size_large));
        }

        // The location is measured again because the font size just changed; text that is still
        // longer than four lines gets the long-text spacing.
        StaticLayout sl1 = new StaticLayout(mLocation, locationView.getPaint(), maxWidth,
            Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        if (sl1.getLineCount() > CENTER_CONTENT_MAX_LINES) {
            // This cast assumes the label's parent is a LinearLayout.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)
                    locationLabel.getLayoutParams();
            lp.topMargin = (int) getPixels(R.dimen.next_location_long_text_top_margin);
            locationLabel.setLayoutParams(lp);

            // The bottom padding comes from the round or square dimension, chosen by the round
            // flag sent by the watch face.
            locationView.setPaddingRelative(0, 0, 0, (int) getPixels(mIsRound
                    ? R.dimen.next_location_long_text_bottom_padding_round
                    : R.dimen.next_location_long_text_bottom_padding_square ));
        }
        // The text is set last, after its size and padding are final.
        locationView.setText(mLocation);
    }
}
