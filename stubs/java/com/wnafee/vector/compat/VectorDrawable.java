/*
 * Stand-in for vector-compat's VectorDrawable (the library is not served): hands on to the
 * framework's own vector drawable.
 */
package com.wnafee.vector.compat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;

public class VectorDrawable extends DrawableWrapper {

    private VectorDrawable(Drawable drawable) {
        super(drawable);
    }

    public static VectorDrawable getDrawable(Context context, int resId) {
        return new VectorDrawable(context.getDrawable(resId).mutate());
    }
}
