/*
 * Stand-in for the Wear support library's watch-face style (no registry here serves it): the
 * values a watch face asks of the host, which this stand-in host only keeps.
 */
package android.support.wearable.watchface;

import android.app.Service;

public class WatchFaceStyle {

    public static final int PEEK_MODE_VARIABLE = 0;
    public static final int BACKGROUND_VISIBILITY_INTERRUPTIVE = 0;
    public static final int PROTECT_STATUS_BAR = 1;
    public static final int PROTECT_HOTWORD_INDICATOR = 2;

    private int mCardPeekMode;
    private int mBackgroundVisibility;
    private int mViewProtection;
    private boolean mShowSystemUiTime;

    @Override
    public String toString() {
        return "WatchFaceStyle{cardPeekMode=" + mCardPeekMode + ", backgroundVisibility="
                + mBackgroundVisibility + ", viewProtection=" + mViewProtection
                + ", showSystemUiTime=" + mShowSystemUiTime + "}";
    }

    public static class Builder {
        private final WatchFaceStyle mStyle = new WatchFaceStyle();

        /**
         * The service is ignored, unlike the Wear library, which records the service's component
         * in the style.
         */
        public Builder(Service service) {
        }

        public Builder setCardPeekMode(int peekMode) {
            mStyle.mCardPeekMode = peekMode;
            return this;
        }

        public Builder setBackgroundVisibility(int backgroundVisibility) {
            mStyle.mBackgroundVisibility = backgroundVisibility;
            return this;
        }

        public Builder setViewProtection(int viewProtection) {
            mStyle.mViewProtection = viewProtection;
            return this;
        }

        public Builder setShowSystemUiTime(boolean showSystemUiTime) {
            mStyle.mShowSystemUiTime = showSystemUiTime;
            return this;
        }

        /**
         * Returns the builder's single instance, so later setter calls change it as well, unlike
         * the Wear library, which builds a new style each time.
         */
        public WatchFaceStyle build() {
            return mStyle;
        }
    }
}
