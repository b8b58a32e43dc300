/*
 * Shows every VersusTheme as a cell in a grid, each with its name and a VersusThemeView swatch.
 * The theme whose ordinal came in the CURRENT_THEME_EXTRA argument is marked as selected. Tapping
 * a cell sends the new index through the host activity, updates the settings row and the preview,
 * and moves the marker from the previously marked swatch to the tapped one. The host must be a
 * VersusConfigActivity, which restores the main title once this fragment is popped.
 */
package com.lanvavik.watchfaces.smart.watchfaceversus;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.lanvavik.watchfaces.smart.R;
import com.lanvavik.watchfaces.smart.common.Constants;

public class VersusConfigThemeFragment extends Fragment {
    /**
     * Argument key for the ordinal of the theme to preselect;
     * VersusConfigActivity.showThemeFragment fills it.
     */
    public static final String CURRENT_THEME_EXTRA = "theme_extra";

    private VersusConfigActivity mActivity;
    private VersusTheme mCurrentTheme;

    /**
     * The swatch currently showing the marker, so that a tap clears only that one.
     */
    private VersusThemeView mActiveThemeView;

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        this.mActivity = (VersusConfigActivity)getActivity();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.versus_config_theme_fragment, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mActivity.setTitle(getString(R.string.versus_theme_title));

        // Without the argument, the first theme, BERRY, is preselected.
        int currentThemeIndex = getArguments().getInt(CURRENT_THEME_EXTRA, 0);
        mCurrentTheme = VersusTheme.values()[currentThemeIndex];

        GridView gridView = (GridView)view.findViewById(R.id.versus_config_gridview_themes);
        gridView.setAdapter(new VersusThemeAdapter(getActivity().getApplicationContext()));
    }

    private class VersusThemeAdapter extends ArrayAdapter<VersusTheme> {
        public VersusThemeAdapter(Context context) {
            // getView is overridden, so the layout resource given to ArrayAdapter is not used for
            // grid cells. The items are all the enum constants in ordinal order.
            super(context, -1);
            addAll(VersusTheme.values());
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext())
                        .inflate(R.layout.versus_config_theme_item, parent, false);
            }

            final VersusTheme theme = getItem(position);

            TextView name = (TextView)convertView.findViewById(R.id.versus_config_theme_item_textview_name);
            name.setText(getContext().getString(theme.nameId));

            final VersusThemeView colorView =
                    (VersusThemeView)convertView.findViewById(R.id.versus_config_theme_item_versusthemeview);
            colorView.setTheme(theme);

            // A recycled cell may still hold the marker of the theme it showed before, so each
            // bind marks the chosen theme and clears any other.
            if (theme == mCurrentTheme) {
                colorView.setImageResource(R.drawable.swatch_selected);
                mActiveThemeView = colorView;
            } else {
                colorView.setImageDrawable(null);
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Position equals the theme's ordinal because the adapter holds values() in
                    // order. It is therefore the index the activity later reads back as
                    // PREF_COLOR_THEME.
                    mActivity.updateConfigurations(Constants.Versus.PREF_COLOR_THEME, position);
                    mActivity.updateCurrentTheme(theme);
                    mActivity.updatePreview(theme);
                    mCurrentTheme = theme;
                    if (mActiveThemeView != null) {
                        mActiveThemeView.setImageDrawable(null);
                    }
                    colorView.setImageResource(R.drawable.swatch_selected);
                    mActiveThemeView = colorView;
                }
            });

            return convertView;
        }
    }
}
