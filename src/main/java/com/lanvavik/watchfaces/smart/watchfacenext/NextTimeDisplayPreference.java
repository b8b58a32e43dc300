/*
 * A settings row for the Next watch face with a switch that turns the time display on or off and a
 * preview image that matches it, stored as a boolean under this preference's key. The stored value
 * is loaded when the initial value is set, copied into the switch on bind, and written back on
 * every change, which also refreshes the preview.
 */
package com.lanvavik.watchfaces.smart.watchfacenext;

import android.app.Activity;
import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;

import com.lanvavik.watchfaces.smart.R;

public class NextTimeDisplayPreference extends Preference {

    private boolean mIsDisplayingTime;
    private ImageView mPreviewView;
    private Switch mTimeDisplaySwitch;

    public NextTimeDisplayPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        setLayoutResource(R.layout.next_config);

        ((Activity) context).setTitle(R.string.next_config_title);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // Neither the restore flag nor the declared default is used; with nothing stored, the time
        // is hidden.
        mIsDisplayingTime = getPersistedBoolean(false);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        mPreviewView = (ImageView) view.findViewById(R.id.next_config_imageview_preview);
        mTimeDisplaySwitch = (Switch) view.findViewById(R.id.next_config_switch);

        // The stored state is applied before this bind attaches its listener.
        mTimeDisplaySwitch.setChecked(mIsDisplayingTime);

        updateView();

        mTimeDisplaySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                mIsDisplayingTime = isChecked;

                // Persisted immediately on each change.
                persistBoolean(mIsDisplayingTime);

                updateView();
            }
        });
    }

    private void updateView() {
        // Chooses the with-time preview when true and the no-time preview otherwise; needs the
        // image view that onBindView looks up.
        mPreviewView.setImageResource(mIsDisplayingTime ? R.drawable.next_preview_time :
                R.drawable.next_preview_notime);
    }
}
