/*
 * Stand-in for Google Play services' pending result (no registry here serves it). The loopback
 * data layer answers at once, so the result is already there when the caller asks for it.
 */
package com.google.android.gms.common.api;

public class PendingResult<R> {

    private final R mResult;

    public PendingResult(R result) {
        mResult = result;
    }

    public R await() {
        return mResult;
    }

    public void setResultCallback(ResultCallback<R> callback) {
        callback.onResult(mResult);
    }
}
