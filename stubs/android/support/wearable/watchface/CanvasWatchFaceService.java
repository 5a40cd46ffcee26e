/*
 * Stand-in for the Wear support library's canvas watch-face service (no registry here serves it).
 * The watch's host is not rebuilt: the engine only records the visibility and ambient state that
 * the host reports, and the host calls onDraw on a canvas of its own.
 */
package android.support.wearable.watchface;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.WindowInsets;

public abstract class CanvasWatchFaceService extends WatchFaceService {

    public abstract Engine onCreateEngine();

    public class Engine {
        private boolean mVisible;
        private boolean mInAmbientMode;

        public void onCreate(SurfaceHolder holder) {
        }

        public void onApplyWindowInsets(WindowInsets insets) {
        }

        public void onPropertiesChanged(Bundle properties) {
        }

        public void onTimeTick() {
        }

        public void onAmbientModeChanged(boolean inAmbientMode) {
            mInAmbientMode = inAmbientMode;
        }

        public void onInterruptionFilterChanged(int interruptionFilter) {
        }

        public void onVisibilityChanged(boolean visible) {
            mVisible = visible;
        }

        public void onDraw(Canvas canvas, Rect bounds) {
        }

        public void onDestroy() {
        }

        /** The host draws the next frame when it next calls onDraw. */
        public void invalidate() {
        }

        /**
         * The style is dropped here, unlike the Wear library, which hands it to the system to
         * apply.
         */
        public void setWatchFaceStyle(WatchFaceStyle watchFaceStyle) {
        }

        public boolean isInAmbientMode() {
            return mInAmbientMode;
        }

        public boolean isVisible() {
            return mVisible;
        }
    }
}
