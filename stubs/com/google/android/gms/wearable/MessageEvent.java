/*
 * Stand-in for Google Play services' Wearable message event (no registry here serves it): the
 * path and bytes of one message on the loopback data layer.
 */
package com.google.android.gms.wearable;

public class MessageEvent {

    private final String mPath;
    private final byte[] mData;

    MessageEvent(String path, byte[] data) {
        mPath = path;
        mData = data;
    }

    public String getPath() {
        return mPath;
    }

    public byte[] getData() {
        return mData;
    }

    @Override
    public String toString() {
        return "MessageEvent{path=" + mPath + ", size=" + mData.length + "}";
    }
}
