package com.lanvavik.clockwise.common;

/**
 * The shape of the watch screen.
 */
public enum WatchShape {
    CIRCLE,
    SQUARE,
    UNKNOWN
}
