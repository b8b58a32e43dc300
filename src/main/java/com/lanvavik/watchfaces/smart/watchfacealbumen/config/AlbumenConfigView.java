/*
 * Sets up a configuration screen with one toggle, backed by a boolean in the default shared
 * preferences. The constructor casts the hosting context to WearableConfigListener and throws
 * ClassCastException if that fails. After inflation, onFinishInflate fills the title and the
 * toggle's labels from string resources and sets the toggle from the stored light-theme value. It
 * then sends every later toggle change to the listener, keyed by the same preference key it read.
 */
package com.lanvavik.watchfaces.smart.watchfacealbumen.config;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvavik.watchfaces.common.wearable.config.legacy.WearableConfigListener;
import com.lanvavik.watchfaces.common.wearable.widget.ConfigToggleView;
import com.lanvavik.watchfaces.smart.R;

public class AlbumenConfigView extends RelativeLayout {

    /**
     * Host context, cast once in the constructor; it receives every toggle change.
     */
    private WearableConfigListener mListener;

    public AlbumenConfigView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Doing the cast here means a host that lacks the interface fails when the view is built
        // rather than on the first toggle, and the rethrown exception names the context.
        try {
            mListener = (WearableConfigListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement WatchFaceConfigListener");
        }
    }

    @Override
    protected void onFinishInflate() {
        ((TextView)findViewById(R.id.watchfacealbumen_config_textview_title)).setText(getContext().getString(R.string.albumen_config_title));

        ConfigToggleView toggleView = (ConfigToggleView)findViewById(R.id.watchfacealbumen_config_configtoggleview);
        Context context = getContext();
        toggleView.setName(context.getString(R.string.albumen_toggle_title));
        toggleView.setStates(context.getString(R.string.config_toggle_on),
                context.getString(R.string.config_toggle_off));

        // Defaults to false when nothing is stored, so a fresh install shows the toggle as off.
        boolean lightThemeActive = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(getContext().getString(R.string.albumen_pref_key_light_theme),false);
        toggleView.setChecked(lightThemeActive);
        // The listener is attached only after setChecked, so restoring the stored value does not
        // reach this callback.
        toggleView.setOnCheckChangedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The key here matches the one read above, so the reported value is what the next
                // inflation will show; the third argument is always true.
                mListener.onConfigCompleted(getContext().getString(R.string.albumen_pref_key_light_theme),
                        isChecked,
                        true);
            }
        });
    }
}
