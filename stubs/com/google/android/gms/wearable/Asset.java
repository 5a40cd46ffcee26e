/*
 * Stand-in for Google Play services' Wearable asset (no registry here serves it): bytes carried by
 * a data item of the loopback data layer.
 */
package com.google.android.gms.wearable;

public class Asset {

    private final byte[] mData;

    private Asset(byte[] data) {
        mData = data;
    }

    public static Asset createFromBytes(byte[] data) {
        return new Asset(data);
    }

    public byte[] getData() {
        return mData;
    }
}
