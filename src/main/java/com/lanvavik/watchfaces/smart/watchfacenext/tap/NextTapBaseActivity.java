package com.lanvavik.watchfaces.smart.watchfacenext.tap;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;

import com.lanvavik.watchfaces.smart.watchfacenext.NextGradientDefinition;
import com.lanvavik.watchfaces.smart.watchfacenext.NextWatchFaceModel;

import java.util.HashMap;

/**
 * Maps calendar display colors to two-stop background gradients.
 */
public abstract class NextTapBaseActivity extends Activity {

    /**
     * Hold the last gradient built. They start as the pair mapped to 0xFF9A99FF.
     */
    private int mLastGradientTop = 0xFF673AB7;
    private int mLastGradientBottom = 0xFF502D8E;

    /*
     * A map of colors and gradient definitions.
     */
    public HashMap<Integer, NextGradientDefinition> mColorsToGradients = new HashMap<Integer, NextGradientDefinition>(12);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Filled in onCreate, so lookups made before super.onCreate see an empty map.
        mColorsToGradients.put(NextWatchFaceModel.COLOR_INTERACTIVE_FALLBACK, new NextGradientDefinition(0xFF673AB7, 0xFF502D8E));
        mColorsToGradients.put(0xFF5581F6, new NextGradientDefinition(0xFF7986CB, 0xFF3F51B5));
        mColorsToGradients.put(0xFFA5BCFF, new NextGradientDefinition(0xFF91A7FF, 0xFF5677FC));
        mColorsToGradients.put(0xFF4BD5DC, new NextGradientDefinition(0xFF4FC3F7, 0xFF03A9F4));
        mColorsToGradients.put(0xFF7DE7BB, new NextGradientDefinition(0xFF4DD0E1, 0xFF00BCD4));
        mColorsToGradients.put(0xFF55B92C, new NextGradientDefinition(0xFF72D572, 0xFF2BAF2B));
        mColorsToGradients.put(0xFFFAD835, new NextGradientDefinition(0xFFBDAE2C, 0xFFBD8F05));
        mColorsToGradients.put(0xFFFEB96B, new NextGradientDefinition(0xFFFF8A65, 0xFFFF5722));
        mColorsToGradients.put(0xFFFD8877, new NextGradientDefinition(0xFFB67165, 0xFFB45047));
        mColorsToGradients.put(0xFFDB241D, new NextGradientDefinition(0xFFE84E40, 0xFFE51C23));
        mColorsToGradients.put(0xFFDAABFF, new NextGradientDefinition(0xFFF06292, 0xFFE91E63));
        mColorsToGradients.put(0xFFE1E1E1, new NextGradientDefinition(0xFFBDBDBD, 0xFF757575));
    }

    /*
     * Builds a top-to-bottom gradient for the given color, or returns null if no gradient is found.
     */
    protected GradientDrawable getBackgroundGradient(int color) {

        // Returns null only when the map is empty, since otherwise a nearest key is always found.
        NextGradientDefinition gradientDefinition = gradientForColor(color);
        GradientDrawable drawable = null;

        // TODO: Handle case where this doesnt work better
        if (gradientDefinition != null) {
            mLastGradientTop = gradientDefinition.getTop();
            mLastGradientBottom = gradientDefinition.getBottom();
            drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { mLastGradientTop, mLastGradientBottom });
        }

        return drawable;
    }

    /**
     * Retrieve a gradient for a color. If we cannot match a gradient to the particular color,
     * the gradient which closely matches the gradient by minimising tristimulus distance is
     * returned.
     *
     * @param sourceColor
     * @return NextGradientDefinition
     */
    public NextGradientDefinition gradientForColor(final int sourceColor) {
        NextGradientDefinition definition;

        // An exact key match skips the distance search.
        if (mColorsToGradients.containsKey(sourceColor)) {
            definition = mColorsToGradients.get(sourceColor);
        } else {
            int nearestValue = 0;
            double minimumColorDistance = Double.MAX_VALUE;

            // Every distance is below Double.MAX_VALUE, so the first key is always taken. Ties
            // keep whichever key HashMap iteration reaches first, and that order is unspecified.
            for (Integer key : mColorsToGradients.keySet()) {
                double colorDistance = calculateColorDistance(key, sourceColor);

                if (colorDistance < minimumColorDistance) {
                    minimumColorDistance = colorDistance;
                    nearestValue = key;
                }
            }
            // With an empty map, nearestValue stays 0 and this returns null.
            definition = mColorsToGradients.get(nearestValue);
        }
        return definition;
    }

    /**
     * An estimate of the distance between c1 and c2, weighting the red and blue differences
     * by the mean red level of both colors.
     * <p>
     * This should only be used as an estimate of the distance between two sample colors.
     *
     * @param c1
     * @param c2
     * @return double
     */
    public double calculateColorDistance(int c1, int c2) {
        // Alpha is ignored. For 0xFF9A99FF against 0xFF9A99FE: redMean = 154, b = 1, so the
        // distance is sqrt(2 + 101/256) ≈ 1.55.
        double redMean;
        int r, g, b;

        redMean = 0.5 * (Color.red(c1) + Color.red(c2));
        r = Color.red(c1) - Color.red(c2);
        g = Color.green(c1) - Color.green(c2);
        b = Color.blue(c1) - Color.blue(c2);

        // Red is weighted 2 to about 3, green 4, and blue 2 to about 3 (falling as red rises).
        return Math.sqrt((2 + redMean / 256) * r * r + 4 * g * g + (2 + (255 - redMean) / 256) * b * b);
    }
}
