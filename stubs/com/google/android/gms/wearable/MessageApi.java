/*
 * Stand-in for Google Play services' Wearable MessageApi (no registry here serves it). A message
 * sent to the watch node reaches every MessageListener that this application added, on the main
 * looper, with the path and bytes that were sent.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class MessageApi {

    public interface MessageListener {
        void onMessageReceived(MessageEvent messageEvent);
    }

    public interface SendMessageResult {
        Status getStatus();
    }

    private final Listeners<MessageListener> mListeners = new Listeners<MessageListener>();

    public void addListener(GoogleApiClient client, MessageListener listener) {
        mListeners.add(client, listener);
    }

    public void removeListener(GoogleApiClient client, MessageListener listener) {
        mListeners.remove(client, listener);
    }

    public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId,
                                                        String path, byte[] data) {
        // The nodeId is ignored and success is always returned; the real API fails for a node that
        // is not connected.
        final MessageEvent event = new MessageEvent(path, data);
        mListeners.deliver(client, listener -> listener.onMessageReceived(event));
        return new PendingResult<SendMessageResult>(() -> new Status(0));
    }
}
