/*
 * Drives each face's settings screens in Robolectric and checks what they store, and, where a face
 * is hosted, what the face's model then reports. The static helpers open an activity and settle,
 * read the whole stored config back through ConfigWriteHelper, push a single int setting, tap list
 * rows, and hand a picker's result back to the screen that started it. Watch screens open their
 * pickers for a result, so a test peeks at the started intent, opens the picker on it, taps a row,
 * and then calls returnResult. Tests that follow a face build its FaceHost before opening the
 * screen and read the face's model through LegacyAccess after the change. StepFacesTest also uses
 * config and push to read and change settings.
 */
package com.lanvavik.watchfaces.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.wearable.DataMap;
import com.lanvavik.watchfaces.common.WearableAPIHelper;
import com.lanvavik.watchfaces.common.companion.widget.EditTextDeluxe;
import com.lanvavik.watchfaces.common.wearable.config.ConfigWriteHelper;
import com.lanvavik.watchfaces.common.wearable.legacy.LegacyAccess;
import com.lanvavik.watchfaces.common.wearable.widget.ConfigToggleView;
import com.lanvavik.watchfaces.host.FaceHost;
import com.lanvavik.watchfaces.host.PhoneHost;
import com.lanvavik.watchfaces.smart.watchfacealbumen.AlbumenPreferenceActivity;
import com.lanvavik.watchfaces.smart.watchfacealbumen.AlbumenWatchFaceModel;
import com.lanvavik.watchfaces.smart.watchfacealbumen.WatchFaceAlbumen;
import com.lanvavik.watchfaces.smart.watchfacealbumen.config.AlbumenConfigActivity;
import com.lanvavik.watchfaces.smart.watchfacenext.NextPreferenceActivity;
import com.lanvavik.watchfaces.smart.watchfacenext.NextWatchFaceModel;
import com.lanvavik.watchfaces.smart.watchfacenext.WatchFaceNext;
import com.lanvavik.watchfaces.smart.watchfacerunway.RunwayConfigActivity;
import com.lanvavik.watchfaces.smart.watchfacerunway.RunwayWatchFaceModel;
import com.lanvavik.watchfaces.smart.watchfacerunway.WatchFaceRunway;
import com.lanvavik.watchfaces.smart.watchfacesaturn.SaturnConfigActivity;
import com.lanvavik.watchfaces.smart.watchfacesaturn.config.SaturnConfigStepGoalActivity;
import com.lanvavik.watchfaces.smart.watchfaceversus.VersusConfigActivity;
import com.lanvavik.watchfaces.smart.watchfaceversus.VersusTheme;
import com.lanvavik.watchfaces.smart.watchfaceversus.config.VersusConfigCompareActivity;
import com.lanvavik.watchfaces.smart.watchfaceversus.config.VersusConfigStepGoalActivity;
import com.lanvavik.watchfaces.smart.watchfaceversus.config.VersusConfigThemeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/**
 * Each settings screen, on the phone and on the watch, through to the settings the faces read.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigScreensTest {

    static <T extends Activity> T open(Class<T> screen) throws Exception {
        // Builds an explicit intent for the class on the test application, so screens that need no
        // extras can be opened by class alone.
        return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) throws Exception {
        // setup() takes the activity through create, start, post-create, resume and visible; the
        // host then settles before the activity is returned, so callers can assert straight after
        // open.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        FaceHost.settle();
        return activity;
    }

    static DataMap config() {
        // readConfig hands its result to a callback, and a lambda can only capture effectively
        // final locals, so the one-element array carries the value out.
        final DataMap[] config = new DataMap[1];
        ConfigWriteHelper.readConfig(new WearableAPIHelper(RuntimeEnvironment.getApplication(), null),
                c -> config[0] = c);
        // The callback's work is only run here, so the method returns null if the read has not
        // completed by the time the host is idle.
        FaceHost.idle();
        return config[0];
    }

    static void push(String key, int value) {
        // Each call builds a new DataMap holding just one int entry and pushes it through the same
        // helper that readConfig uses.
        DataMap changes = new DataMap();
        changes.putInt(key, value);
        ConfigWriteHelper.pushConfig(RuntimeEnvironment.getApplication(), changes,
                new WearableAPIHelper(RuntimeEnvironment.getApplication(), null));
        FaceHost.idle();
    }

    /** Taps row i of a watch list. */
    static void tapRow(Activity activity, int listId, int row) throws Exception {
        ((ViewGroup) ((ViewGroup) activity.findViewById(listId)).getChildAt(0)).getChildAt(row).performClick();
        // The row is taken from the list's first child, an inner group whose children are the
        // rows, so row counts within that group; settling lets the click's handler and anything it
        // starts finish before the test reads the result.
        FaceHost.settle();
    }

    /** Hands the result of the screen the activity started to the activity. */
    static void returnResult(Activity parent, Activity picker) {
        // getNextStartedActivityForResult removes the record it returns, while the tests only peek
        // when opening a picker, so each returnResult uses up exactly the request that its picker
        // was opened on and the next peek sees the next one.
        Intent started = shadowOf(parent).getNextStartedActivityForResult().intent;
        // receiveResult matches the request by its intent and delivers the picker's own result
        // code and data to the parent's onActivityResult.
        shadowOf(parent).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        FaceHost.idle();
    }

    static void enter(EditText field, String text) {
        field.setText(text);
        // After the text is set, an editor Done action is sent as a keyboard would send it, and
        // idle runs whatever that action queued.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        FaceHost.idle();
    }

    @Test
    public void runwayPhoneScreenPicksTheUnitAndTheFaceFollows() throws Exception {
        FaceHost face = new FaceHost(WatchFaceRunway.class, 320, 320, true);
        RunwayWatchFaceModel model = LegacyAccess.model(face.service);
        RunwayConfigActivity screen = open(RunwayConfigActivity.class);
        ImageView preview = screen.findViewById(R.id.runway_config_imageview_preview);
        // With nothing stored yet, the preview shows the Fahrenheit image; after the Celsius tap,
        // both the preview and the hosted face's model change, and the model holds 1 as its unit.
        assertEquals(R.drawable.weather_runway_preview_fahrenheit, shadowOf(preview.getDrawable()).getCreatedFromResId());
        screen.findViewById(R.id.runway_config_measurement_celsius).performClick();
        FaceHost.settle();
        assertEquals(R.drawable.weather_runway_preview_celsius, shadowOf(preview.getDrawable()).getCreatedFromResId());
        assertEquals(1, model.getMeasurementUnits());
    }

    @Test
    public void runwayWatchScreenTogglesTheUnit() throws Exception {
        FaceHost face = new FaceHost(WatchFaceRunway.class, 320, 320, true);
        RunwayWatchFaceModel model = LegacyAccess.model(face.service);
        // The watch screen shares its simple name with the imported phone screen, so it is named
        // in full here.
        Activity screen = open(com.lanvavik.watchfaces.smart.watchfacerunway.config.RunwayConfigActivity.class);
        // Row 0 toggles the unit: the first tap sets 1 and shows "In Celsius", and the second sets
        // 0 again.
        tapRow(screen, R.id.watchfacerunway_config_listview, 0);
        assertEquals(1, model.getMeasurementUnits());
        assertEquals("In Celsius", ((TextView) screen.findViewById(R.id.watchfacerunway_config_item_textview_value)).getText().toString());
        tapRow(screen, R.id.watchfacerunway_config_listview, 0);
        assertEquals(0, model.getMeasurementUnits());
    }

    @Test
    public void saturnPhoneScreenSetsThemeAndGoalAndRefusesAnEmptyGoal() throws Exception {
        SaturnConfigActivity screen = open(SaturnConfigActivity.class);
        ((Switch) screen.findViewById(R.id.saturn_switch_theme)).setChecked(true);
        FaceHost.settle();
        // The phone switch writes the light-theme flag straight into the config that the watch
        // reads.
        assertTrue(config().getBoolean("saturn_pref_light_theme", false));

        EditTextDeluxe goal = screen.findViewById(R.id.summary_edit_view);
        enter(goal, "8000");
        FaceHost.settle();
        assertEquals(8000, config().getInt("saturn_pref_goal", 0));
        // A blank goal followed by a Back key before the keyboard closes must neither store
        // anything nor keep the blank: the stored value stays 8000 and the field shows "8000"
        // again.
        goal.setText(" ");
        goal.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        FaceHost.settle();
        assertEquals(8000, config().getInt("saturn_pref_goal", 0));
        assertEquals("8000", goal.getText().toString());
    }

    @Test
    public void saturnWatchScreenSetsThemeAndPresetGoalAndSendsCustomGoalsToThePhone() throws Exception {
        // The phone companion is started first; the custom-goal path further down ends with an
        // activity started on the application with the Saturn phone config action.
        PhoneHost.startCompanion();
        Activity screen = open(com.lanvavik.watchfaces.smart.watchfacesaturn.config.SaturnConfigActivity.class);
        screen.findViewById(R.id.watchfacesaturn_config_configtoggleview).performClick();
        FaceHost.settle();
        assertTrue(config().getBoolean("saturn_pref_light_theme", false));

        screen.findViewById(R.id.watchfacesaturn_config_layout_step_goal_container).performClick();
        // Peeking leaves the started request in place, so returnResult can still use it up after
        // the picker has run.
        Intent pick = shadowOf(screen).peekNextStartedActivityForResult().intent;
        Activity picker = open(SaturnConfigStepGoalActivity.class, pick);
        // Row 0 is the custom goal; row 3 the third preset, 8000.
        tapRow(picker, R.id.watchfacesaturn_config_step_count_listview, 3);
        returnResult(screen, picker);
        FaceHost.settle();
        assertEquals(8000, config().getInt("saturn_pref_goal", 0));
        assertEquals("8000", ((TextView) screen.findViewById(R.id.watchfacesaturn_config_textview_step_goal_current)).getText().toString());

        // The same intent opens a second picker; choosing its custom row finishes the picker
        // instead of returning a value, and starts the phone screen with the peer id "watch".
        Activity custom = open(SaturnConfigStepGoalActivity.class, pick);
        tapRow(custom, R.id.watchfacesaturn_config_step_count_listview, 0);
        assertTrue(custom.isFinishing());
        Intent phone = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.lanvavik.watchfaces.smart.config.saturn", phone.getAction());
        assertEquals("watch", phone.getStringExtra("android.support.wearable.watchface.extra.PEER_ID"));
    }

    @Test
    public void versusPhoneScreenSetsGoalCompareDayAndTheme() throws Exception {
        VersusConfigActivity screen = open(VersusConfigActivity.class);
        enter((EditText) screen.findViewById(R.id.summary_edit_view), "12000");
        screen.findViewById(R.id.versus_config_summarytextview_compare).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListView days = dialog.getListView();
        // Choosing position 2 shows "3 days ago" and stores 2, so each stored value is the number
        // of days back minus one.
        days.performItemClick(days.getChildAt(2), 2, 2);
        FaceHost.settle();
        assertEquals("3 days ago", ((TextView) screen.findViewById(R.id.versus_config_summarytextview_compare)
                .findViewById(R.id.summary_text_view)).getText().toString());

        screen.findViewById(R.id.versus_config_summarytextview_theme).performClick();
        FaceHost.settle();
        GridView themes = screen.findViewById(R.id.versus_config_gridview_themes);
        // The grid creates no cells until it is measured and laid out, so getChildAt would return
        // null without this call.
        layOut(themes);
        themes.getChildAt(3).performClick();
        FaceHost.settle();
        DataMap config = config();
        assertEquals(12000, config.getInt("versus_pref_step_goal", 0));
        assertEquals(2, config.getInt("versus_pref_compare_day", 0));
        // Clicking the fourth cell stores SUMMER's ordinal, and the preview switches to that
        // theme's own image.
        assertEquals(VersusTheme.SUMMER.ordinal(), config.getInt("versus_pref_color_theme", 0));
        ImageView preview = screen.findViewById(R.id.versus_config_imageview_preview);
        assertEquals(VersusTheme.SUMMER.previewId, shadowOf(preview.getDrawable()).getCreatedFromResId());

        // The grid rebinds recycled cells: only the chosen theme's cell carries the marker.
        View chosen = themes.getChildAt(3);
        View other = themes.getChildAt(0);
        // Swapping the two views between positions 0 and 3 checks that the marker follows the
        // position: the chosen cell's view loses it once rebound to 0, and the other view gains it
        // once bound to 3.
        themes.getAdapter().getView(0, chosen, themes);
        themes.getAdapter().getView(3, other, themes);
        assertNull(((ImageView) chosen.findViewById(R.id.versus_config_theme_item_versusthemeview)).getDrawable());
        assertNotNull(((ImageView) other.findViewById(R.id.versus_config_theme_item_versusthemeview)).getDrawable());
    }

    @Test
    public void phoneScreensKeepOneSettingsListWhenRecreated() throws Exception {
        for (Class<? extends Activity> screen : Arrays.asList(RunwayConfigActivity.class, VersusConfigActivity.class)) {
            // Each phone screen is recreated as on a configuration change; exactly one fragment
            // afterwards means the settings list is not added a second time on top of the restored
            // one.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
            FaceHost.settle();
            controller.recreate();
            FaceHost.settle();
            assertEquals(1, controller.get().getFragmentManager().getFragments().size());
        }
    }

    @Test
    public void versusWatchPickersSetTheirValues() throws Exception {
        PhoneHost.startCompanion();
        push("versus_pref_step_goal", 5000);
        Activity screen = open(com.lanvavik.watchfaces.smart.watchfaceversus.config.VersusConfigActivity.class);
        // The main screen and all three pickers use this same list id, so one variable serves
        // every tap.
        int list = R.id.watchfaceversus_config_listview;

        tapRow(screen, list, 0);
        Activity goals = open(VersusConfigStepGoalActivity.class, shadowOf(screen).peekNextStartedActivityForResult().intent);
        // Row 4 of the goal picker ends up stored as 10000, replacing the 5000 pushed beforehand.
        tapRow(goals, list, 4);
        returnResult(screen, goals);

        tapRow(screen, list, 1);
        Activity days = open(VersusConfigCompareActivity.class, shadowOf(screen).peekNextStartedActivityForResult().intent);
        tapRow(days, list, 6);
        returnResult(screen, days);

        tapRow(screen, list, 2);
        Activity themes = open(VersusConfigThemeActivity.class, shadowOf(screen).peekNextStartedActivityForResult().intent);
        // Theme rows follow the enum's order, so a theme's ordinal is also its row.
        tapRow(themes, list, VersusTheme.RUST.ordinal());
        returnResult(screen, themes);
        FaceHost.settle();

        DataMap config = config();
        assertEquals(10000, config.getInt("versus_pref_step_goal", 0));
        assertEquals(6, config.getInt("versus_pref_compare_day", 0));
        assertEquals(VersusTheme.RUST.ordinal(), config.getInt("versus_pref_color_theme", 0));

        tapRow(screen, list, 0);
        Activity custom = open(VersusConfigStepGoalActivity.class, shadowOf(screen).peekNextStartedActivityForResult().intent);
        // Row 0 of the goal picker is the custom goal, which starts the Versus phone screen
        // instead of returning a value.
        tapRow(custom, list, 0);
        assertEquals("com.lanvavik.watchfaces.smart.config.versus",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void albumenWatchScreenTogglesTheThemeAndTheFaceFollows() throws Exception {
        FaceHost face = new FaceHost(WatchFaceAlbumen.class, 320, 320, true);
        AlbumenWatchFaceModel model = LegacyAccess.model(face.service);
        Activity screen = open(AlbumenConfigActivity.class);
        ConfigToggleView toggle = screen.findViewById(R.id.watchfacealbumen_config_configtoggleview);
        // One tap on the watch toggle turns off the hosted face's dark theme and finishes the
        // screen.
        toggle.performClick();
        FaceHost.settle();
        assertFalse(model.getDarkTheme());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void phonePreferencesSwitchThePreviewAndTheFacesFollow() throws Exception {
        FaceHost albumen = new FaceHost(WatchFaceAlbumen.class, 320, 320, true);
        AlbumenWatchFaceModel albumenModel = LegacyAccess.model(albumen.service);
        Activity albumenScreen = open(AlbumenPreferenceActivity.class);
        // The preference screen's title comes from the Albumen config title string.
        assertEquals(albumenScreen.getString(R.string.albumen_config_title), albumenScreen.getTitle().toString());
        switchOn(albumenScreen, R.id.albumen_config_switch);
        // Turning on the switch selects the light theme: the face's dark flag goes false and the
        // preview shows the light image.
        assertFalse(albumenModel.getDarkTheme());
        assertEquals(R.drawable.albumen_preview_light, shadowOf(((ImageView) albumenScreen.findViewById(
                R.id.albumen_config_imageview_preview)).getDrawable()).getCreatedFromResId());

        FaceHost next = new FaceHost(WatchFaceNext.class, 320, 320, true);
        NextWatchFaceModel nextModel = LegacyAccess.model(next.service);
        switchOn(open(NextPreferenceActivity.class), R.id.next_config_switch);
        assertTrue(nextModel.isDrawingCurrentTime());
        // The Next switch also leaves its value in the default shared preferences under the face's
        // own key, besides reaching the face's model.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean(WatchFaceNext.PREF_NEXT_SHOW_TIME, false));
    }

    /** Lays out a list's rows on a phone screen. */
    private static void layOut(View list) {
        // Exact 320 by 470 specs give the list a fixed phone-sized area, so it creates the rows
        // that fit into it.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 470);
    }

    private static void switchOn(Activity screen, int switchId) {
        // android.R.id.list is the id that preference and list screens give their ListView.
        ListView list = screen.findViewById(android.R.id.list);
        layOut(list);
        ((Switch) list.getChildAt(0).findViewById(switchId)).setChecked(true);
        FaceHost.idle();
    }
}
