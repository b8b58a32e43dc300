package com.lanvavik.watchfaces.common.wearable.animation;

/**
 * An easing curve: the value at a time, from begin by change over the duration.
 */
public interface WatchFaceAnimationEaseProvider {

    float ease(float time, float begin, float change, float duration);
}
