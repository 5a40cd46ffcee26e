/*
 * Stand-in for Google Play services' Wearable data item (no registry here serves it): an item put
 * on the loopback data layer, addressed by wear://<node>/<path>.
 */
package com.google.android.gms.wearable;

import android.net.Uri;

public class DataItem {

    private final Uri mUri;
    final DataMap mDataMap;

    DataItem(String path, DataMap dataMap) {
        // The host is always the watch node's id; the real data layer uses the id of the node that
        // put the item.
        mUri = new Uri.Builder().scheme("wear").authority("loopback-watch").path(path).build();
        mDataMap = dataMap;
    }

    public Uri getUri() {
        return mUri;
    }
}
