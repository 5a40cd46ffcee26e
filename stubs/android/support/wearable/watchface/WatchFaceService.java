/*
 * Stand-in for the Wear support library's watch-face service (no registry here serves it). The
 * watch's host is not rebuilt: this is a plain Service with the constants that the watch face
 * names, and whoever hosts it (the watch-face start, a test) creates, shows and draws its engine.
 */
package android.support.wearable.watchface;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class WatchFaceService extends Service {

    public static final String PROPERTY_LOW_BIT_AMBIENT = "low_bit_ambient";
    public static final int INTERRUPTION_FILTER_NONE = NotificationManager.INTERRUPTION_FILTER_NONE;

    /**
     * Returns null, unlike the library's wallpaper-based service, which returns a binder for its
     * engine.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
