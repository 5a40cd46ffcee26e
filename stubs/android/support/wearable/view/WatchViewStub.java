/*
 * Stand-in for the Wear support library's WatchViewStub (no registry here serves it): a
 * FrameLayout whose content comes from the layout that holds it, handed to the listener once it
 * is there.
 */
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class WatchViewStub extends FrameLayout {

    public interface OnLayoutInflatedListener {
        void onLayoutInflated(WatchViewStub stub);
    }

    public WatchViewStub(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The listener is called at once if there are children and is otherwise dropped, unlike the
     * Wear library, which keeps it until it has inflated its layout.
     */
    public void setOnLayoutInflatedListener(OnLayoutInflatedListener listener) {
        if (getChildCount() > 0) {
            listener.onLayoutInflated(this);
        }
    }
}
