/*
 * Stand-in for Google Play services' Wearable DataMap (no registry here serves it): the keyed
 * assets of a data item.
 */
package com.google.android.gms.wearable;

import java.util.HashMap;
import java.util.Map;

public class DataMap {

    private final Map<String, Asset> mAssets = new HashMap<String, Asset>();

    public void putAsset(String key, Asset value) {
        mAssets.put(key, value);
    }

    public Asset getAsset(String key) {
        return mAssets.get(key);
    }
}
