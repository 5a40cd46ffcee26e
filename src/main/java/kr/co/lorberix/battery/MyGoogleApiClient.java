/*
 * Wraps a GoogleApiClient bound to the Wearable API so callers can connect, listen, and exchange
 * messages, data items and assets with connected nodes. The first constructor makes this object
 * its own connection callback, so onConnected registers the message listener automatically and a
 * suspension removes it. The second constructor hands the callbacks to the caller, who must then
 * call addListener after connecting. Results are ignored except in sendMessageToCompanion, which
 * logs failed sends. getFdForAsset is the one blocking call.
 */
package kr.co.lorberix.battery;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.io.InputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Handheld서랑 Wearable을 연결해 주는 객체입니다.
 */

public class MyGoogleApiClient implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "MyGoogleApiClient";

    private static final String DATA_REQUEST_PATH = "/data-request";
    private static final String START_ACTIVITY_PATH = "/start-activity";

    private static final String BFA_HEADER = "BFA";

    private GoogleApiClient mGoogleApiClient;
    MessageApi.MessageListener mMessageListener;
    private Context mContext;

    /**
     * Because this object registers itself as the callback, onConnected and onConnectionSuspended
     * below manage the message listener.
     */
    public MyGoogleApiClient(Context context, MessageApi.MessageListener messageListener) {
        mContext = context;
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        mMessageListener = messageListener;
    }

    /**
     * Callbacks go to the given objects, so this class's onConnected never runs for this client
     * and listener registration is left to addListener.
     */
    public MyGoogleApiClient(Context context, MessageApi.MessageListener messageListener, GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener) {
        mContext = context;
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addApi(Wearable.API)
                .addConnectionCallbacks(connectionCallbacks)
                .addOnConnectionFailedListener(onConnectionFailedListener)
                .build();

        mMessageListener = messageListener;
    }

    public void connect() {
        // Skips connect when already connected. A client that is still connecting does not count
        // as connected, so connect is called again.
        if(!mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        }
    }

    public void disconnect() {
        if(mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    public ConnectionResult blockingConnect(long sec, TimeUnit timeUnit) {
        return mGoogleApiClient.blockingConnect(sec, timeUnit);
    }

    /**
     * A message listener that is also a DataApi.DataListener (CommunicationManager) is added and
     * removed for data events too, so a background picture put as a data item reaches it.
     */
    public void addListener() {
        Wearable.MessageApi.addListener(mGoogleApiClient, mMessageListener);
        if (mMessageListener instanceof DataApi.DataListener) {
            Wearable.DataApi.addListener(mGoogleApiClient, (DataApi.DataListener) mMessageListener);
        }
    }

    public void removeListener() {
        Wearable.MessageApi.removeListener(mGoogleApiClient, mMessageListener);
        if (mMessageListener instanceof DataApi.DataListener) {
            Wearable.DataApi.removeListener(mGoogleApiClient, (DataApi.DataListener) mMessageListener);
        }
    }

    public boolean isConnected() {
        return mGoogleApiClient.isConnected();
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "onConnected bundle=" + bundle);
        // Adds only the message listener. A data listener is attached only through addListener.
        Wearable.MessageApi.addListener(mGoogleApiClient, mMessageListener);
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d(TAG, "onConnectionSuspended i=" + i);
        // The listener is dropped while the connection is suspended, and onConnected adds it back
        // when the connection returns.
        Wearable.MessageApi.removeListener(mGoogleApiClient, mMessageListener);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e(TAG, "Failed to connect to Google Api Client with error code " + connectionResult.getErrorCode());
    }

    public void sendMessage(String nodeId, String path, byte[] data) {
        Log.d(TAG, "sendMessgae nodeId=" + nodeId + ", path=" + path + ", payload=" + data);
        // The pending result is not observed here, so a failed send is not logged.
        // sendMessageToCompanion is the variant that checks the status.
        Wearable.MessageApi.sendMessage(mGoogleApiClient, nodeId, path, data);
    }

    public void putDataRequest(String path, String key, Asset val) {
        Log.d(TAG, "putDataRequest path=" + path + ", key=" + key + ", value=" + val);
        PutDataRequest putDataRequest = PutDataRequest.create(path);
        putDataRequest.putAsset(key, val);
        Wearable.DataApi.putDataItem(mGoogleApiClient, putDataRequest);
    }

    public void putDataMapRequest(String path, String key, Asset val) {
        Log.d(TAG, "putDataMapRequest path=" + path + ", key=" + key + ", value=" + val);
        PutDataMapRequest putDataMapRequest = PutDataMapRequest.create(path);
        DataMap d = putDataMapRequest.getDataMap();
        d.putAsset(key, val);
        PutDataRequest putDataRequest = putDataMapRequest.asPutDataRequest();
        Wearable.DataApi.putDataItem(mGoogleApiClient, putDataRequest);
    }

    public InputStream getFdForAsset(Asset asset) {
        Log.d(TAG, "getFdForAsset asset=" + asset);
        // await blocks the calling thread until the Wearable service answers, so this must run off
        // the main thread.
        DataApi.GetFdForAssetResult r = Wearable.DataApi.getFdForAsset(mGoogleApiClient, asset).await();
        return r.getInputStream();
    }

    /**
     * 핸드헬드와 웨어러블이 연결되어 있을 경우 nodes를 가져와서 send message를 해 줍니다.
     */
    public void sendMessageToCompanion(final String path, final byte[] data) {
        Log.d(TAG, "sendMessageToCompanion path=" + path);
        // Asynchronous: the method returns at once and the messages go out in the callback, one
        // for each node connected at that moment. With no connected nodes, nothing is sent.
        Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).setResultCallback(new ResultCallback<NodeApi.GetConnectedNodesResult>() {

            @Override
            public void onResult(NodeApi.GetConnectedNodesResult getConnectedNodesResult) {
                List<Node> connectedNodes = getConnectedNodesResult.getNodes();
                for (Node node : connectedNodes) {
                    Wearable.MessageApi.sendMessage(mGoogleApiClient, node.getId(), path, data).setResultCallback(getSendMessageResultCallback());
                }
            }
        });
    }

    /**
     * A new callback is built for each send. It only logs statuses that are not successful and
     * does not retry.
     */
    private ResultCallback<MessageApi.SendMessageResult> getSendMessageResultCallback() {
        Log.d(TAG, "ResultCallback");
        return new ResultCallback<MessageApi.SendMessageResult>() {
            @Override
            public void onResult(MessageApi.SendMessageResult sendMessageResult) {
                if (!sendMessageResult.getStatus().isSuccess()) {
                    Log.e(TAG, "Failed to connect to Google Api Client with status " + sendMessageResult.getStatus());
                }
            }
        };
    }
}
