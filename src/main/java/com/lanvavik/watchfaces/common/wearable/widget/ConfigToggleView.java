/*
 * Builds its layout in code: a vertical column of two text views that takes the spare width, then
 * a switch on the right. The switch's own change listener is the single place that refreshes the
 * state text and forwards to the outside listener, so row taps and setChecked both pass through
 * it. Both state words start empty, so the state text stays blank until setStates is called.
 */
package com.lanvavik.watchfaces.common.wearable.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

/**
 * A settings row on the watch that toggles one value: its name, the word for its state and a
 * switch. A tap anywhere on the row toggles it and tells the listener; setChecked does not.
 */
public class ConfigToggleView extends LinearLayout {
    private final TextView mNameView;
    private final TextView mStateView;
    private final Switch mSwitch;
    private String mOnText = "";
    private String mOffText = "";
    private CompoundButton.OnCheckedChangeListener mListener;

    public ConfigToggleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        mNameView = new TextView(context);
        mStateView = new TextView(context);
        texts.addView(mNameView);
        texts.addView(mStateView);
        // Width 0 with weight 1 lets the text column take whatever space the switch leaves.
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mSwitch = new Switch(context);
        // The switch ignores its own taps, so each tap toggles exactly once, through the row's
        // click listener.
        mSwitch.setClickable(false);
        addView(mSwitch);
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateState();
                if (mListener != null) {
                    mListener.onCheckedChanged(buttonView, isChecked);
                }
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggle fires the switch's change listener above, which updates the text and
                // notifies mListener.
                mSwitch.toggle();
            }
        });
    }

    public void setName(String name) {
        mNameView.setText(name);
    }

    public void setStates(String onText, String offText) {
        mOnText = onText;
        mOffText = offText;
        updateState();
    }

    public void setChecked(boolean checked) {
        // mListener is cleared for the duration of the change so the switch callback refreshes the
        // text but notifies nobody, then the saved listener is put back.
        CompoundButton.OnCheckedChangeListener listener = mListener;
        mListener = null;
        mSwitch.setChecked(checked);
        mListener = listener;
        // Still needed because CompoundButton.setChecked with an unchanged value fires no
        // callback, which would leave the text stale.
        updateState();
    }

    public void setOnCheckChangedListener(CompoundButton.OnCheckedChangeListener listener) {
        mListener = listener;
    }

    private void updateState() {
        mStateView.setText(mSwitch.isChecked() ? mOnText : mOffText);
    }
}
