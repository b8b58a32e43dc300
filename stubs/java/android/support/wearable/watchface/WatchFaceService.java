/*
 * Stand-in for the Wear support library's WatchFaceService (the library is not served).
 * Plain host API: an engine that the host creates, sizes, ticks, switches between interactive,
 * ambient, low-bit and burn-in, peeks with a card, taps, and draws onto the surface it gives.
 */
package android.support.wearable.watchface;

import android.app.Service;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.WindowInsets;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class WatchFaceService extends Service {
    public static final int TAP_TYPE_TOUCH = 0;
    public static final int TAP_TYPE_TOUCH_CANCEL = 1;
    public static final int TAP_TYPE_TAP = 2;

    public static final String PROPERTY_LOW_BIT_AMBIENT = "low_bit_ambient";
    public static final String PROPERTY_BURN_IN_PROTECTION = "burn_in_protection";

    @Retention(RetentionPolicy.SOURCE)
    public @interface TapType {
    }

    public abstract Engine onCreateEngine();

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null so nothing binds; the library's WatchFaceService is a WallpaperService, and
        // the system binds to it to create and drive its engines.
        return null;
    }

    public class Engine {
        private SurfaceHolder mSurfaceHolder;
        private boolean mVisible;
        private boolean mAmbient;
        private WatchFaceStyle mWatchFaceStyle;
        /** Plays the system's minute tick while the screen is visible and ambient. */
        private final Handler mTickHandler = new Handler(Looper.getMainLooper());
        private final Runnable mTick = new Runnable() {
            @Override
            public void run() {
                onTimeTick();
                scheduleTick();
            }
        };

        private void scheduleTick() {
            mTickHandler.removeCallbacks(mTick);
            if (mAmbient && mVisible) {
                // Times onTimeTick itself to each whole minute, only while visible and ambient, in
                // place of the system's time-tick broadcast; at 45,500 ms into a minute the delay
                // is 60000 - 45500 = 14500 ms.
                mTickHandler.postDelayed(mTick, 60000 - System.currentTimeMillis() % 60000);
            }
        }

        public void onCreate(SurfaceHolder holder) {
            mSurfaceHolder = holder;
        }

        public void onDestroy() {
            mTickHandler.removeCallbacks(mTick);
        }

        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            mSurfaceHolder = holder;
        }

        public void onApplyWindowInsets(WindowInsets insets) {
        }

        public void onVisibilityChanged(boolean visible) {
            mVisible = visible;
            scheduleTick();
        }

        public void onPropertiesChanged(Bundle properties) {
        }

        public void onAmbientModeChanged(boolean inAmbientMode) {
            mAmbient = inAmbientMode;
            scheduleTick();
        }

        public void onTimeTick() {
        }

        public void onPeekCardPositionUpdate(Rect rect) {
        }

        public void onTapCommand(@TapType int tapType, int x, int y, long eventTime) {
        }

        public void setWatchFaceStyle(WatchFaceStyle watchFaceStyle) {
            mWatchFaceStyle = watchFaceStyle;
        }

        public WatchFaceStyle getWatchFaceStyle() {
            return mWatchFaceStyle;
        }

        public SurfaceHolder getSurfaceHolder() {
            return mSurfaceHolder;
        }

        public boolean isVisible() {
            return mVisible;
        }

        public boolean isInAmbientMode() {
            return mAmbient;
        }
    }
}
