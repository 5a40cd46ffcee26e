/*
 * Stand-in for Google Play services' Wearable NodeApi (no registry here serves it): the loopback
 * data layer has one connected node, the watch that runs this same app.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.Collections;
import java.util.List;

public class NodeApi {

    public interface GetConnectedNodesResult {
        List<Node> getNodes();
    }

    private static final Node WATCH = () -> "loopback-watch";

    public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
        // Always this one node; the real list holds the nodes actually connected, possibly none.
        return new PendingResult<GetConnectedNodesResult>(() -> Collections.singletonList(WATCH));
    }
}
