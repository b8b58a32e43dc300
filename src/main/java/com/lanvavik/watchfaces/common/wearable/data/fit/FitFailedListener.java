package com.lanvavik.watchfaces.common.wearable.data.fit;

/**
 * Callback interface for FIT fail notifications
 */
public interface FitFailedListener {
    /**
     * The message text has no format defined here.
     */
    void onFitFailed(String message);
}
