/*
 * A settings row for one watch face that pairs a light-theme switch with a preview image and
 * stores the choice as a boolean under this preference's key. The value is read when the initial
 * value is set, pushed into the switch when the view is bound, and written back on each toggle,
 * which also swaps the preview.
 */
package com.lanvavik.watchfaces.smart.watchfacealbumen;

import android.app.Activity;
import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;

import com.lanvavik.watchfaces.smart.R;

public class AlbumenPreference extends Preference {

    private boolean mLightTheme;
    private ImageView mPreviewView;
    private Switch mThemeSwitch;

    public AlbumenPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        setLayoutResource(R.layout.albumen_config);

        ((Activity) context).setTitle(R.string.albumen_config_title);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // Ignores both the restore flag and the declared default; with nothing stored, the theme
        // starts dark.
        mLightTheme = getPersistedBoolean(false);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        mPreviewView = (ImageView) view.findViewById(R.id.albumen_config_imageview_preview);
        mThemeSwitch = (Switch) view.findViewById(R.id.albumen_config_switch);

        // The switch gets its state before this bind attaches a listener.
        mThemeSwitch.setChecked(mLightTheme);

        updateView();

        mThemeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                mLightTheme = isChecked;

                // Saved at once on every toggle, with no separate confirm step.
                persistBoolean(mLightTheme);

                updateView();
            }
        });
    }

    private void updateView() {
        // Shows the light preview when true and the dark one otherwise; onBindView must have found
        // the image view first.
        mPreviewView.setImageResource(mLightTheme ? R.drawable.albumen_preview_light :
                R.drawable.albumen_preview_dark);
    }
}
