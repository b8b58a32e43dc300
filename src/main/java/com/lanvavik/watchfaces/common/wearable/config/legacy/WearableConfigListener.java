package com.lanvavik.watchfaces.common.wearable.config.legacy;

/**
 * Hears a legacy setting chosen on the watch.
 */
public interface WearableConfigListener {

    /**
     * @param finish whether the screen is done
     */
    void onConfigCompleted(String key, boolean value, boolean finish);
}
