/*
 * Stand-in for Google Play services analytics' tracker (no registry here serves it): hits are
 * accepted and sent nowhere.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void setScreenName(String screenName) {
    }

    /**
     * Drops the hit; the real tracker sends it.
     */
    public void send(Map<String, String> hit) {
    }
}
