package com.lanvavik.watchfaces.common.wearable.animation;

/**
 * Hears a tap animation start and end, so the face can redraw continuously meanwhile.
 */
public interface WatchFaceTapAnimationListener {

    void onAnimationStarted(long animationDurationMilliseconds);

    void onAnimationNotRunning();
}
