/*
 * Reuses the screen-burn renderer's update cadence and drawing, and swaps only its colour step so
 * the model applies its ambient settings.
 */
package com.lanvavik.watchfaces.smart.watchfacenext;

import com.lanvavik.watchfaces.common.wearable.legacy.WatchFaceModel;

public class NextAmbientRenderer extends NextScreenBurnRenderer {

    @Override
    protected void updateColors(WatchFaceModel model) {
        NextWatchFaceModel wfModel = (NextWatchFaceModel) model;
        wfModel.applyAmbientSettings();
    }
}
