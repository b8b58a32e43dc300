package com.lanvavik.watchfaces.smart.data.fit;

/**
 * The steps of a past time window.
 */
public class FitHistoryModel {
    private final int mStepCount;

    public FitHistoryModel(int stepCount) {
        mStepCount = stepCount;
    }

    public int getStepCount() {
        return mStepCount;
    }
}
