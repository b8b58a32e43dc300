/*
 * Phone-side settings screen built entirely from the next_preferences XML; PreferenceActivity
 * stores each change in the app's default shared preferences.
 */
package com.lanvavik.watchfaces.smart.watchfacenext;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.lanvavik.watchfaces.smart.R;

/**
 * Next's settings on the phone: its show-time preference.
 */
public class NextPreferenceActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.next_preferences);
    }
}
