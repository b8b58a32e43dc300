/*
 * Holds one immutable step count, the sum FitClient builds from today's Fit total.
 */
package com.lanvavik.watchfaces.common.wearable.data.fit;

/**
 * Today's steps.
 */
public class FitModel {
    private final int mCurrentStepCount;

    public FitModel(int currentStepCount) {
        mCurrentStepCount = currentStepCount;
    }

    public int getCurrentStepCount() {
        return mCurrentStepCount;
    }
}
