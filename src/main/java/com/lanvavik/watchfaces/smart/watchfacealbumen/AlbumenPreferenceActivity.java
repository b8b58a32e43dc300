/*
 * Phone-side settings screen built entirely from the albumen_preferences XML; PreferenceActivity
 * stores each change in the app's default shared preferences.
 */
package com.lanvavik.watchfaces.smart.watchfacealbumen;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.lanvavik.watchfaces.smart.R;

/**
 * Albumen's settings on the phone: its theme preference.
 */
public class AlbumenPreferenceActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.albumen_preferences);
    }
}
