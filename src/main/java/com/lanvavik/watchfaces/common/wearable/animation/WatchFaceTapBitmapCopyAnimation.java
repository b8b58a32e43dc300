package com.lanvavik.watchfaces.common.wearable.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * A tap animation that keeps a snapshot of the face's old look in a bitmap, for the face to draw
 * away as the animation runs. Starting the animation marks the snapshot as to be drawn again.
 */
public class WatchFaceTapBitmapCopyAnimation extends WatchFaceTapAnimation {
    private final Bitmap mAnimationBitmap;
    private final Canvas mAnimationBitmapCanvas;
    private final Paint mAnimationBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint mClipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mIsAnimationBitmapInvalid;

    public WatchFaceTapBitmapCopyAnimation(int width, int height, long durationMillis) {
        super(durationMillis);
        mAnimationBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mAnimationBitmapCanvas = new Canvas(mAnimationBitmap);
        mClipPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    @Override
    public boolean tryAnimatingForTap() {
        boolean started = super.tryAnimatingForTap();
        if (started) {
            mIsAnimationBitmapInvalid = true;
        }
        return started;
    }

    public boolean isAnimationBitmapInvalid() {
        return mIsAnimationBitmapInvalid;
    }

    public void setIsAnimationBitmapInvalid(boolean isAnimationBitmapInvalid) {
        mIsAnimationBitmapInvalid = isAnimationBitmapInvalid;
    }

    public Bitmap getAnimationBitmap() {
        return mAnimationBitmap;
    }

    public Canvas getAnimationBitmapCanvas() {
        return mAnimationBitmapCanvas;
    }

    public Paint getAnimationBitmapPaint() {
        return mAnimationBitmapPaint;
    }

    /**
     * A paint that erases what it draws from the snapshot.
     */
    public Paint getClipPaint() {
        return mClipPaint;
    }
}
