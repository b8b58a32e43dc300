/*
 * Stand-in for the Wear support library's CanvasWatchFaceService (the library is not served).
 * invalidate() posts one frame to the main looper, drawn on the host's surface holder.
 */
package android.support.wearable.watchface;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

public abstract class CanvasWatchFaceService extends WatchFaceService {

    @Override
    public Engine onCreateEngine() {
        return new Engine();
    }

    public class Engine extends WatchFaceService.Engine {
        private final Handler mHandler = new Handler(Looper.getMainLooper());
        private boolean mFramePending;
        private final Runnable mDrawFrame = new Runnable() {
            @Override
            public void run() {
                mFramePending = false;
                SurfaceHolder holder = getSurfaceHolder();
                Canvas canvas = holder == null ? null : holder.lockCanvas();
                if (canvas != null) {
                    try {
                        onDraw(canvas, holder.getSurfaceFrame());
                    } finally {
                        holder.unlockCanvasAndPost(canvas);
                    }
                }
            }
        };

        public void invalidate() {
            if (!mFramePending) {
                mFramePending = true;
                // Posts straight to the main looper instead of waiting for the next display frame
                // through Choreographer as the library's engine does.
                mHandler.post(mDrawFrame);
            }
        }

        public void onDraw(Canvas canvas, Rect bounds) {
        }

        @Override
        public void onDestroy() {
            mHandler.removeCallbacks(mDrawFrame);
            super.onDestroy();
        }
    }
}
