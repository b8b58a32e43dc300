package com.lanvavik.watchfaces.smart.watchfacenext;

/**
 * The top and bottom colours of a background gradient.
 */
public class NextGradientDefinition {
    private final int mTop;
    private final int mBottom;

    public NextGradientDefinition(int top, int bottom) {
        mTop = top;
        mBottom = bottom;
    }

    public int getTop() {
        return mTop;
    }

    public int getBottom() {
        return mBottom;
    }
}
