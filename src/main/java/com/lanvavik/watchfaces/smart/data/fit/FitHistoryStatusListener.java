package com.lanvavik.watchfaces.smart.data.fit;

/**
 * Hears how the phone's Google Fit connection ended: 1 connected, 2 service disconnected,
 * 3 network lost, 4 otherwise suspended, 5 failed or cancelled.
 */
public interface FitHistoryStatusListener {

    void onFitHistoryStatusChanged(int status);
}
