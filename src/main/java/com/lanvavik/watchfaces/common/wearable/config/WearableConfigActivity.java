package com.lanvavik.watchfaces.common.wearable.config;

import com.lanvavik.watchfaces.common.companion.config.CompanionConfigActivity;

/**
 * A settings screen on the watch: the same as the phone's, on the watch's side of the data layer.
 */
public abstract class WearableConfigActivity extends CompanionConfigActivity {
}
