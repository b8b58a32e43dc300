/*
 * Companion-side settings screen for the Saturn watch face with two settings: a light/dark theme
 * switch and a numeric goal typed into an editable summary row. Each user change is sent at once
 * as a one-key DataMap through the base class's pushConfigurationChange. onConfigurationChanged
 * copies stored values back into the controls. The goal is saved by saveGoal when the keyboard's
 * Done action fires or when the keyboard is dismissed. mGoal keeps the last saved or received
 * value so that an emptied field can be restored.
 */
package com.lanvavik.watchfaces.smart.watchfacesaturn;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.wearable.DataMap;
import com.lanvavik.watchfaces.common.companion.config.CompanionConfigActivity;
import com.lanvavik.watchfaces.common.companion.widget.EditTextDeluxe;
import com.lanvavik.watchfaces.common.companion.widget.ImeDismissedListener;
import com.lanvavik.watchfaces.common.companion.widget.SummaryEditView;
import com.lanvavik.watchfaces.common.companion.widget.SummaryTextView;
import com.lanvavik.watchfaces.smart.R;
import com.lanvavik.watchfaces.smart.common.Constants;

public class SaturnConfigActivity extends CompanionConfigActivity implements ImeDismissedListener {
    private Switch mThemeSwitchControl = null;
    private SummaryEditView mGoalSummaryControl = null;
    private SummaryTextView mThemeSummaryControl = null;
    private ImageView mPreview = null;

    /**
     * Starts at the 5000 shown before stored config arrives. Only saveGoal and
     * onConfigurationChanged set it; updateGoal changes only the displayed text.
     */
    private int mGoal = Constants.Saturn.DEFAULT_GOAL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_saturn_config);
        setTitle(getString(R.string.saturn_config_title));

        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mThemeSwitchControl = (Switch) findViewById(R.id.saturn_switch_theme);
        mThemeSummaryControl = (SummaryTextView) findViewById(R.id.saturn_theme_summary);
        mGoalSummaryControl = (SummaryEditView) findViewById(R.id.saturn_goal_summary);
        mPreview = (ImageView) findViewById(R.id.saturn_preview_image_view);

        // Each toggle sends only the theme key, then updates the summary text and the preview
        // image to match.
        mThemeSwitchControl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DataMap dataMap = new DataMap();
                dataMap.putBoolean(Constants.Saturn.PREF_LIGHT_THEME, isChecked);
                pushConfigurationChange(dataMap);

                updateSelectedTheme(isChecked);
            }
        });

        setUpGoalItem();
        // Fills the goal and theme rows with defaults until onConfigurationChanged supplies stored
        // values.
        updateGoal(Constants.Saturn.DEFAULT_GOAL);
        updateSelectedTheme(false);
    }

    @Override
    public boolean onNavigateUp() {
        finish();

        return true;
    }

    private void setUpGoalItem () {
        mGoalSummaryControl = (SummaryEditView) findViewById(R.id.saturn_goal_summary);
        final EditTextDeluxe goalEditText = (EditTextDeluxe) mGoalSummaryControl.findViewById(R.id.summary_edit_view);
        goalEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Accepts only digits, so a sign or decimal point cannot be typed; very long digit strings
        // can still fail to parse in saveGoal.
        goalEditText.setKeyListener(new DigitsKeyListener());

        goalEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Places the cursor after the existing text and forces the soft keyboard open
                    // whenever the field gains focus, including focus from the row click below.
                    goalEditText.setSelection(goalEditText.getText().length());
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(
                            InputMethodManager.SHOW_FORCED, 0);
                }
            }
        });

        goalEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    saveGoal(goalEditText);
                }

                // Returning false leaves the event unconsumed, so the editor's default Done
                // handling still runs after saving.
                return false;
            }
        });

        goalEditText.setImeDismissedListener(this);

        mGoalSummaryControl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping anywhere on the row routes to the focus listener above, which opens the
                // keyboard.
                goalEditText.requestFocus();
            }
        });
    }

    private void saveGoal(EditText editText) {
        String goalString = editText.getText().toString();
        // For example, " 1200 " trims to "1200", sets mGoal to 1200 and pushes it. Text too large
        // for an int, such as "99999999999", fails to parse, so the default goal is stored and
        // pushed instead.
        goalString = goalString.trim();

        if (!TextUtils.isEmpty(goalString)) {
            int goal = Constants.Saturn.DEFAULT_GOAL;

            try {
                goal = Integer.parseInt(goalString);
            } catch (NumberFormatException nfe) {}

            mGoal = goal;

            updateConfigurations(Constants.Saturn.PREF_GOAL, mGoal);
        } else {
            // Empty input pushes nothing; the row is reset to the last saved or received goal.
            mGoalSummaryControl.setSummaryText(String.format("%d", mGoal));
        }
    }

    private void updateConfigurations(String key, int value) {
        DataMap dataMap = new DataMap();
        dataMap.putInt(key, value);

        pushConfigurationChange(dataMap);
    }

    @Override
    public void onConfigurationChanged(DataMap configDataMap) {
        if (configDataMap != null) {

            if (mGoalSummaryControl != null) {
                // Overwrites mGoal even when the key is absent, falling back to the default goal.
                mGoal = configDataMap.getInt(Constants.Saturn.PREF_GOAL, Constants.Saturn.DEFAULT_GOAL);
                updateGoal(mGoal);
            }

            if (mThemeSwitchControl != null) {
                boolean isLightTheme = configDataMap.getBoolean(Constants.Saturn.PREF_LIGHT_THEME, Constants.Saturn.DEFAULT_LIGHT_THEME);
                // If the state differs, setChecked fires the switch listener from onCreate, which
                // pushes the theme value back; the next line sets the summary and preview either
                // way.
                mThemeSwitchControl.setChecked(isLightTheme);
                updateSelectedTheme(isLightTheme);
            }
        }
    }

    private void updateSelectedTheme(boolean isLightTheme) {
        int summaryStringId;
        if (isLightTheme) {
            summaryStringId = R.string.saturn_config_light_theme;
        } else {
            summaryStringId = R.string.saturn_config_dark_theme;
        }

        mThemeSummaryControl.setSummaryText(getString(summaryStringId));
        mPreview.setImageResource(isLightTheme
                ? R.drawable.saturn_round_light : R.drawable.saturn_round_dark);
    }

    private void updateGoal(int goal) {
        mGoalSummaryControl.setSummaryText(String.format("%d", goal));
    }

    @Override
    public void onDismissed(EditTextDeluxe editText) {
        // Keyboard dismissal saves the goal the same way the Done action does.
        saveGoal(editText);
    }
}
