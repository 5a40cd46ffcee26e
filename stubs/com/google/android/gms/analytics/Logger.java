/*
 * Stand-in for Google Play services analytics' logger (no registry here serves it): the level is
 * accepted and nothing is logged.
 */
package com.google.android.gms.analytics;

public interface Logger {

    void setLogLevel(int level);

    class LogLevel {
        public static final int VERBOSE = 0;
    }
}
