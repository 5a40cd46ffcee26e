/*
 * Stand-in for Google Play services' Wearable DataApi (no registry here serves it). A put item
 * reaches every DataListener that this application added, on the main looper, as one
 * TYPE_CHANGED event with the item's path and DataMap; an asset's descriptor gives back its bytes.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class DataApi {

    public interface DataListener {
        void onDataChanged(DataEventBuffer dataEvents);
    }

    public interface GetFdForAssetResult {
        InputStream getInputStream();
    }

    private final Listeners<DataListener> mListeners = new Listeners<DataListener>();

    public void addListener(GoogleApiClient client, DataListener listener) {
        mListeners.add(client, listener);
    }

    public void removeListener(GoogleApiClient client, DataListener listener) {
        mListeners.remove(client, listener);
    }

    public PendingResult<DataItem> putDataItem(GoogleApiClient client, PutDataRequest request) {
        final DataItem item = new DataItem(request.getPath(), request.getDataMap());
        // Every put is delivered, even with unchanged data, which the real data layer does not
        // deliver again.
        mListeners.deliver(client, listener -> listener.onDataChanged(
                new DataEventBuffer(new DataEvent(DataEvent.TYPE_CHANGED, item))));
        return new PendingResult<DataItem>(item);
    }

    public PendingResult<GetFdForAssetResult> getFdForAsset(GoogleApiClient client, final Asset asset) {
        return new PendingResult<GetFdForAssetResult>(() -> new ByteArrayInputStream(asset.getData()));
    }
}
