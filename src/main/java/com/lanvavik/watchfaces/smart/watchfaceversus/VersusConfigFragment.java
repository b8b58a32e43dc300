/*
 * Shows three Versus settings rows (step goal, comparison day and colour theme) and turns user
 * input on them into configuration changes sent through VersusConfigActivity.updateConfigurations.
 * The activity also pushes stored values in through updateGoal, updateCompareDay and updateTheme,
 * which keep the fields mGoal, mCompareDayIndex and mThemeIndex and the row summaries in step.
 * Those three methods change nothing until onViewCreated has bound the rows; onViewCreated then
 * replays the fields onto the new views. The theme row only opens the theme picker, where the
 * choice itself is made.
 */
package com.lanvavik.watchfaces.smart.watchfaceversus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvavik.watchfaces.common.companion.widget.EditTextDeluxe;
import com.lanvavik.watchfaces.common.companion.widget.ImeDismissedListener;
import com.lanvavik.watchfaces.common.companion.widget.SummaryEditView;
import com.lanvavik.watchfaces.common.companion.widget.SummaryTextView;
import com.lanvavik.watchfaces.smart.R;
import com.lanvavik.watchfaces.smart.common.Constants;

public class VersusConfigFragment extends Fragment implements ImeDismissedListener {
    /**
     * Set in onAttach; the cast requires the host to be a VersusConfigActivity.
     */
    private VersusConfigActivity mActivity;
    private Context mContext;

    /**
     * Defaults shown until the activity supplies stored values.
     */
    private int mGoal = Constants.Versus.DEFAULT_STEP_GOAL;
    private int mCompareDayIndex = 0;
    private int mThemeIndex = 0;

    private SummaryEditView mGoalSummaryControl = null;
    private SummaryTextView mCompareSummaryControl = null;
    private SummaryTextView mThemeSummaryControl = null;

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        this.mActivity = (VersusConfigActivity)getActivity();
        this.mContext = this.mActivity.getApplicationContext();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.versus_config_fragment, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setUpGoalItem(view);
        setUpCompareItem(view);
        setUpThemeItem(view);

        updateGoal(mGoal);
        updateCompareDay(mCompareDayIndex);
        updateTheme(VersusTheme.values()[mThemeIndex]);
    }

    private void setUpGoalItem(final View v) {
        mGoalSummaryControl = (SummaryEditView)v.findViewById(R.id.versus_config_summaryeditview_goal);
        final EditTextDeluxe goalEditText = (EditTextDeluxe)mGoalSummaryControl.findViewById(R.id.summary_edit_view);
        goalEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // DigitsKeyListener with no sign or decimal point limits input to the digits 0 to 9.
        goalEditText.setKeyListener(DigitsKeyListener.getInstance());
        goalEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {
                // On focus the cursor moves to the end of the text and the soft keyboard is forced
                // open, so tapping the row goes straight to editing.
                if (hasFocus) {
                    goalEditText.setSelection(goalEditText.getText().length());
                    InputMethodManager imm =
                            (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
            }
        });
        goalEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    saveGoal(goalEditText);
                }
                // Returning false lets the editor still run its default handling of the action
                // after the save.
                return false;
            }
        });

        // A dismissal reported by the EditTextDeluxe also saves, through onDismissed.
        goalEditText.setImeDismissedListener(this);

        mGoalSummaryControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                goalEditText.requestFocus();
            }
        });
    }

    private void saveGoal(final EditText editText) {
        String goalString = editText.getText().toString();
        goalString = goalString.trim();

        // Blank input puts the last goal back in the summary and sends nothing. Text that does not
        // fit an int, such as 9999999999, is sent as DEFAULT_STEP_GOAL.
        if (!TextUtils.isEmpty(goalString)) {
            int goal = Constants.Versus.DEFAULT_STEP_GOAL;
            try {
                goal = Integer.parseInt(goalString);
            } catch (NumberFormatException e) {}

            mGoal = goal;
            mActivity.updateConfigurations(Constants.Versus.PREF_STEP_GOAL, goal);
        } else {
            updateGoal(mGoal);
        }
    }

    private void setUpCompareItem(final View v) {
        mCompareSummaryControl = (SummaryTextView)v.findViewById(R.id.versus_config_summarytextview_compare);
        mCompareSummaryControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The dialog preselects the current index. Picking entry which, for example 1,
                // stores and sends 1 and shows the second entry of versus_compare_days in the
                // summary before the dialog closes.
                new AlertDialog.Builder(mActivity)
                        .setTitle(getString(R.string.versus_compare_dialog_title))
                        .setSingleChoiceItems(R.array.versus_compare_days, mCompareDayIndex,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog, final int which) {
                                        mCompareDayIndex = which;
                                        mActivity.updateConfigurations(Constants.Versus.PREF_COMPARE_DAY, mCompareDayIndex);
                                        String compareDayText = getResources().getStringArray(R.array.versus_compare_days)[which];
                                        mCompareSummaryControl.setSummaryText(getString(R.string.versus_compare_value, compareDayText));
                                        dialog.dismiss();
                                    }
                                })
                        .show();
            }
        });
    }

    private void setUpThemeItem(final View v) {
        mThemeSummaryControl = (SummaryTextView)v.findViewById(R.id.versus_config_summarytextview_theme);
        mThemeSummaryControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The theme picker opens with the current ordinal preselected.
                mActivity.showThemeFragment(mThemeIndex);
            }
        });
    }

    protected void updateGoal(final int goal) {
        // A call made before the view exists is ignored and leaves mGoal unchanged.
        if (mGoalSummaryControl != null) {
            mGoal = goal;
            mGoalSummaryControl.setSummaryText(String.format("%d", mGoal));
        }
    }

    protected void updateCompareDay(int compareDayIndex) {
        if (mCompareSummaryControl != null) {
            mCompareDayIndex = compareDayIndex;
            String compareDayText = getResources().getStringArray(R.array.versus_compare_days)[mCompareDayIndex];
            mCompareSummaryControl.setSummaryText(getString(R.string.versus_compare_value, compareDayText));
        }
    }

    protected void updateTheme(VersusTheme newTheme) {
        if (mThemeSummaryControl != null) {
            // Keeping the ordinal lets the theme row reopen the picker on this theme.
            mThemeIndex = newTheme.ordinal();
            mThemeSummaryControl.setSummaryText(getString(newTheme.nameId));
        }
    }

    @Override
    public void onDismissed(EditTextDeluxe editText) {
        // Saving here keeps a goal edit even when the field reports a dismissal instead of a done
        // action.
        saveGoal(editText);
    }
}
