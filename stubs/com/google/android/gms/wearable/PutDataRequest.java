/*
 * Stand-in for Google Play services' Wearable put-data request (no registry here serves it): the
 * path and DataMap of an item to put on the loopback data layer.
 */
package com.google.android.gms.wearable;

public class PutDataRequest {

    private final String mPath;
    private final DataMap mDataMap;

    PutDataRequest(String path, DataMap dataMap) {
        mPath = path;
        mDataMap = dataMap;
    }

    public static PutDataRequest create(String path) {
        return new PutDataRequest(path, new DataMap());
    }

    public PutDataRequest putAsset(String key, Asset value) {
        mDataMap.putAsset(key, value);
        return this;
    }

    String getPath() {
        return mPath;
    }

    DataMap getDataMap() {
        return mDataMap;
    }
}
