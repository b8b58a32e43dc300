/*
 * Fragment holding the Runway measurement choice as two radio buttons mapped to index 0 and index
 * 1. A user click stores the index and calls back into RunwayConfigActivity to push the setting
 * and refresh its preview. The activity uses updateMeasurementItem to set the checked button from
 * stored configuration without pushing anything.
 */
package com.lanvavik.watchfaces.smart.watchfacerunway;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.lanvavik.watchfaces.smart.R;
import com.lanvavik.watchfaces.smart.common.Constants;

public class RunwayConfigFragment extends Fragment {
    private RunwayConfigActivity mActivity;
    /**
     * Index shown when the view is created; it stays 0 until a click or updateMeasurementItem
     * changes it.
     */
    private int mMeasurementIndex = 0;

    private RadioButton mFahrenheitButton = null;
    private RadioButton mCelsiusButton = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Throws ClassCastException if hosted by any other activity, because the callbacks below
        // need RunwayConfigActivity's methods.
        mActivity = (RunwayConfigActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.runway_config_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setUpMeasurementItem(view);
        // Checks the button for the last known index, so a recreated view reflects
        // mMeasurementIndex.
        updateMeasurementItem(mMeasurementIndex);
    }

    private void setUpMeasurementItem(View v) {
        mFahrenheitButton = (RadioButton) v.findViewById(R.id.runway_config_measurement_fahrenheit);
        mFahrenheitButton.setOnClickListener(onMeasurementClicked);
        mCelsiusButton = (RadioButton) v.findViewById(R.id.runway_config_measurement_celsius);
        mCelsiusButton.setOnClickListener(onMeasurementClicked);
    }

    private void setMeasurementIndex(int index) {
        mMeasurementIndex = index;
        mActivity.updateConfigurations(Constants.Runway.PREF_MEASUREMENT, mMeasurementIndex);
        mActivity.updatePreview(mMeasurementIndex);
    }

    private View.OnClickListener onMeasurementClicked = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // isChecked is read after the click has been applied. Clicking an already-checked
            // radio button leaves it checked, so the same index is pushed again.
            boolean checked = ((RadioButton) v).isChecked();

            switch (v.getId()) {
                case R.id.runway_config_measurement_fahrenheit:
                    if (checked) {
                        setMeasurementIndex(0);
                    }
                    break;
                case R.id.runway_config_measurement_celsius:
                    if (checked) {
                        setMeasurementIndex(1);
                    }
                    break;
            }

        }
    };

    protected void updateMeasurementItem(int index) {
        // Before onViewCreated both buttons are null, and the call returns without storing the
        // index.
        if (mFahrenheitButton != null && mCelsiusButton != null) {
            mMeasurementIndex = index;

            switch (mMeasurementIndex) {
                case 0:
                    mFahrenheitButton.setChecked(true);
                    break;
                case 1:
                    mCelsiusButton.setChecked(true);
                    break;
                default:
                    break;
            }
        }
    }
}
