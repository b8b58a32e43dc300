package com.lanvavik.watchfaces.common.wearable.legacy;

import android.graphics.Canvas;

/**
 * Draws a legacy face's model in one display mode. The engine calls init once the model is
 * sized, ambientModeChanged each time the renderer becomes the active one, update for each unit
 * of time that changed, and drawWatchFace for each frame.
 */
public abstract class WatchFaceRenderer {

    public void init(WatchFaceModel model) {
    }

    public void ambientModeChanged(WatchFaceModel model) {
    }

    protected void cardVisibilityChanged(WatchFaceModel model) {
    }

    public void update(UpdateRate rate, WatchFaceModel model) {
        beginUpdate(rate, model);
    }

    public void beginUpdate(UpdateRate rate, WatchFaceModel model) {
    }

    public void drawWatchFace(Canvas canvas, WatchFaceModel model) {
    }

    protected void updateColors(WatchFaceModel model) {
    }
}
