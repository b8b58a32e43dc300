package com.lanvavik.clockwise.common;

/**
 * The display modes a watch face is drawn in.
 */
public enum WatchMode {
    INTERACTIVE,
    AMBIENT,
    LOW_BIT,
    BURN_IN,
    LOW_BIT_BURN_IN;

    /**
     * The mode for the screen's ambient state and its low-bit and burn-in properties.
     */
    public static WatchMode from(boolean ambient, boolean lowBit, boolean burnIn) {
        if (!ambient) {
            return INTERACTIVE;
        }
        if (lowBit) {
            return burnIn ? LOW_BIT_BURN_IN : LOW_BIT;
        }
        return burnIn ? BURN_IN : AMBIENT;
    }
}
