package com.lanvavik.watchfaces.common.wearable.legacy;

/**
 * How often a face updates or redraws. SECOND, MINUTE and HOUR are also the units whose change
 * the legacy engine reports to renderers and faces.
 */
public enum UpdateRate {
    CONTINUOUS(16),
    HALF_SECOND(500),
    SECOND(1000),
    MINUTE(60000),
    HOUR(3600000);

    public final long millis;

    UpdateRate(long millis) {
        this.millis = millis;
    }
}
