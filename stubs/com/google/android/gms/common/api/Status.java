/*
 * Stand-in for Google Play services' status (no registry here serves it): the outcome of a call
 * on the loopback data layer.
 */
package com.google.android.gms.common.api;

public class Status {

    private final int mStatusCode;

    public Status(int statusCode) {
        mStatusCode = statusCode;
    }

    public boolean isSuccess() {
        // Only 0 counts here; the real Status also counts negative codes as success.
        return mStatusCode == 0;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + mStatusCode + "}";
    }
}
