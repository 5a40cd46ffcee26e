/*
 * Links a phone and a watch over the Wearable Data Layer, through the MyGoogleApiClient wrapper,
 * to exchange watch-face settings and battery readings. Settings travel as colon-separated text
 * messages that start with BFA_HEADER. onMessageReceived sends each one by path: request paths get
 * a reply built from Settings, while apply and response paths are parsed and saved into Settings.
 * Background pictures go the other way, as PNG Assets in data items that onDataChanged decodes and
 * saves. connectEx stores a pending request code that onConnected sends once and then clears. Each
 * received message or picture also triggers a broadcast so views can reload.
 */
package kr.co.lorberix.battery;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

/**
 * Acts as a listener for changes in the DataItems. This is where changes are parsed and acted upon.
 */
public class CommunicationManager implements
        MessageApi.MessageListener,
        DataApi.DataListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    //. Constant
    private static final String TAG = "CommunicationManager";
    private static final int MAX_LOG_TAG_LENGTH = 23;

    //. Context
    private Context mContext;
    /**
     * Built in the constructor with this object as message, data and connection callback. All
     * sending, listener registration, connecting and Asset reading go through it.
     */
    private MyGoogleApiClient mMyGoogleApiClient;
    private String mModel;
    /**
     * Shared store for every handler. Senders reload the group they read just before building a
     * payload, and receivers set fields and then call the group's save method.
     */
    private Settings mSettings;

    //. Common Path
    private static final String DATA_ITEM_RECEIVED_PATH = "/data-item-received";
    /**
     * First colon field of every payload built here. Each parser compares field 0 to it and
     * silently drops the message when it differs, so nothing is saved.
     */
    public  static final String BFA_HEADER = "BFA";

    //. Data Path: request - send to device
    public  static final String DATA_REQUEST_BATTERY_LEVEL = "/data-request-battery";
    public  static final String DATA_REQUEST_SETTING = "/data-request-setting";
    public  static final String DATA_REQUEST_STROKE_SETTING = "/data-request-stroke-setting";
    public  static final String DATA_REQUEST_TIME_SETTING = "/data-request-time-setting";
    public  static final String DATA_REQUEST_DATE_SETTING = "/data-request-date-setting";
    public  static final String DATA_REQUEST_BACKGROUND_SETTING = "/data-request-background-setting";

    //. Data Path: apply - send to device
    public  static final String DATA_APPLY_SETTING = "/data-apply-setting";
    public  static final String DATA_APPLY_STROKE_SETTING = "/data-apply-stroke-setting";
    public  static final String DATA_APPLY_TIME_SETTING = "/data-apply-time-setting";
    public  static final String DATA_APPLY_DATE_SETTING = "/data-apply-date-setting";
    public  static final String DATA_APPLY_BACKGROUND_SETTING = "/data-apply-background-setting";
    /**
     * Unlike the other paths, this one names a data item and not a message. It is matched in
     * onDataChanged, and its Asset sits under the key "background".
     */
    public static final String DATA_APPLY_BACKGROUND_PICTURE = "/data-apply-background-picture";

    //. Data Path: response - wear response
    public  static final String DATA_RESPONSE_BATTERY_LEVEL = "/data-response-battery";
    public  static final String DATA_RESPONSE_SETTING= "/data-response-setting";
    public  static final String DATA_RESPONSE_STROKE_SETTING = "/data-response-stroke-setting";
    public  static final String DATA_RESPONSE_TIME_SETTING = "/data-response-time-setting";
    public  static final String DATA_RESPONSE_DATE_SETTING = "/data-response-date-setting";
    public  static final String DATA_RESPONSE_BACKGROUND_SETTING = "/data-response-background-setting";

    //. Image
    public static final String IMAGE_PATH = "/image";
    public static final String COUNT_PATH = "/count";

    //. Action
    public static final String ACTION_RELOAD = "kr.co.core.technology.action.reload";
    public static final String ACTION_BACKGROUND_PICTURE = "kr.co.core.technology.action.background";

    //. Request
    public static final int REQ_BATTERY_LEVEL = 1000;
    public static final int REQ_SETTING = 1001;
    public static final int REQ_APPLY_SETTING = 1002;
    public static final int REQ_STROKE_SETTING = 1003;
    public static final int REQ_TIME_SETTING = 1004;
    public static final int REQ_DATE_SETTING = 1005;
    public static final int REQ_BACKGROUND_SETTING = 1006;

    //. Create DataMap
    public static final String IMAGE_KEY = "photo";
    private static final String COUNT_KEY = "count";

    /**
     * Pending request code, where 0 means none. connectEx sets it and onConnected reads it once
     * and resets it.
     */
    private int mReqest = 0;

    /**
     * Loads every settings group, builds the client with this object for all three callback roles,
     * and registers listeners at once. It does not connect; call connect or connectEx for that.
     */
    public CommunicationManager(Context context) {
        Log.d(TAG, "CommunicationManager");
        this.mContext = context;
        mSettings = new Settings(context);
        mSettings.loadSettings();

        mMyGoogleApiClient = new MyGoogleApiClient(context, this, this, this);

        addListener();
    }

    /**
     * Only removes listeners; the client stays connected until disconnect is called.
     */
    public void release() {
        Log.d(TAG, "release");
        mMyGoogleApiClient.removeListener();
    }

    public void addListener() {
        Log.d(TAG, "addListener");
        mMyGoogleApiClient.addListener();
    }

    public void removeListener() {
        Log.d(TAG, "removeListener");
        mMyGoogleApiClient.removeListener();
    }

    public void connect() {
        Log.d(TAG, "connect");
        mMyGoogleApiClient.connect();
    }

    public void disconnect() {
        Log.d(TAG, "disconnect");
        mMyGoogleApiClient.disconnect();
    }

    /**
     * The code is stored before connecting so that onConnected knows what to send. For example,
     * connectEx(REQ_TIME_SETTING), which is 1004, makes onConnected send DATA_REQUEST_TIME_SETTING
     * with an empty payload and then set mReqest back to 0.
     */
    public void connectEx(int request) {
        Log.d(TAG, "connectEx request: " + request);
        mReqest = request;
        mMyGoogleApiClient.connect();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        Log.d(TAG, "finalize");
    }

    @Override  //GoogleApiClient.ConnectionCallbacks
    public void onConnected(Bundle connectionHint) {
        Log.d(TAG, "onConnected");

        // Codes not listed here fall through with no send.
        switch (mReqest) {
            case REQ_BATTERY_LEVEL:
                sendRequestBatteryLevelToDevice();
                break;

            case REQ_STROKE_SETTING:
                sendReqestStrokeSettingToDevice();
                break;

            case REQ_TIME_SETTING:
                sendReqestTimeSettingToDevice();
                break;

            case REQ_DATE_SETTING:
                sendReqestDateSettingToDevice();
                break;

            case REQ_BACKGROUND_SETTING:
                sendReqestBackgroundSettingToDevice();
                break;
        }
        // Cleared after the switch, so a later reconnect through plain connect() does not send the
        // same request again.
        mReqest = 0;
    }

    @Override  //GoogleApiClient.ConnectionCallbacks
    public void onConnectionSuspended(int i) {
        Log.d(TAG, "onConnectionSuspended i=" + i);
        // Listeners stay removed after a suspension until addListener is called again.
        mMyGoogleApiClient.removeListener();
    }

    @Override  //GoogleApiClient.OnConnectionFailedListener
    public void onConnectionFailed(ConnectionResult result) {
        Log.e(TAG, "onConnectionFailed Failed to connect to Google Api Client with error code "
                + result.getErrorCode());
        // On failure the listeners are dropped, and any pending mReqest stays set until the next
        // onConnected.
        removeListener();
    }

    /**
     * Send message to device
     * @param path
     * @param data
     */
    public void sendDataToDevice(String path, byte[] data) {
        // data must not be null, because toString is called on it here. Note that this logs the
        // array's identity, not its bytes.
        Log.d(TAG, "sendDataToDevice path=" + path + ", data=" + data.toString());
        mMyGoogleApiClient.sendMessageToCompanion(path, data);
    }

    /**
     * Send message to device: reqeust battery level | Request Battery Level mobile -> wear
     */
    public void sendRequestBatteryLevelToDevice() {
        Log.d(TAG, "sendRequestBatteryLevelToDevice");

        String path = DATA_REQUEST_BATTERY_LEVEL;
        // Zero-length payload; only the path tells the receiver what is wanted.
        byte[] data = new byte[0];
        sendDataToDevice(path, data);
    }

    /**
     * Send message to device: ask watchface settings | Request Settings mobile -> wear
     */
    public void sendRequestSettingsToDevice() {
        Log.d(TAG, "sendRequestSettingsToDevice");

        String path = DATA_REQUEST_SETTING;
        byte[] data = new byte[0];
        sendDataToDevice(path, data);
    }

    //. Stroke
    public void sendReqestStrokeSettingToDevice() {
        Log.d(TAG, "sendReqestStrokeSettingToDevice");

        String path = DATA_REQUEST_STROKE_SETTING;
        byte[] data = new byte[0];
        sendDataToDevice(path, data);
    }

    //. Time
    public void sendReqestTimeSettingToDevice() {
        Log.d(TAG, "sendReqestTimeSettingToDevice");

        String path = DATA_REQUEST_TIME_SETTING;
        byte[] data = new byte[0];
        sendDataToDevice(path, data);
    }

    //. Date
    public void sendReqestDateSettingToDevice() {
        Log.d(TAG, "sendReqestDateSettingToDevice");

        String path = DATA_REQUEST_DATE_SETTING;
        byte[] data = new byte[0];
        sendDataToDevice(path, data);
    }

    //. Background
    public void sendReqestBackgroundSettingToDevice() {
        Log.d(TAG, "sendReqestDateSettingToDevice");

        String path = DATA_REQUEST_BACKGROUND_SETTING;
        byte[] data = new byte[0];
        sendDataToDevice(path, data);
    }

    //. Send stroke setting
    public void sendApplyStrokeSettingToDevice() {
        Log.d(TAG, "sendApplyStrokeSettingToDevice");

        // Refreshes the stroke group before reading, so the payload matches what is stored and not
        // only what was set in memory.
        mSettings.loadStrokeSettings();

        String path = DATA_APPLY_STROKE_SETTING;

        // Layout is BFA:margin:width:color:dimm. For example, margin 4, width 10, color -1 and
        // dimm -8355712 give "BFA:4:10:-1:-8355712". Negative color ints keep their '-' and
        // contain no colon, so the receiver's split still yields five fields.
        String strMessageData = BFA_HEADER + ":" + mSettings.getStrokeMargin() + ":" + mSettings.getStrokeWidth() + ":" + mSettings.getStrokeColor() + ":" + mSettings.getStrokeColorDimm();
        // getBytes uses the platform default charset, and the receiver rebuilds the text with new
        // String on the same default.
        byte[] data = strMessageData.getBytes();
        Log.d(TAG, "sendApplyStrokeSettingToDevice data: " + strMessageData);

        sendDataToDevice(path, data);
    }

    //. Send time setting
    public void sendApplyTimeSettingToDevice() {
        Log.d(TAG, "sendApplyTimeSettingToDevice");

        mSettings.loadTimeSettings();

        String path = DATA_APPLY_TIME_SETTING;

        // Layout is BFA:fontType:format:seconds:color:dimm, with seconds sent as 1 or 0.
        // onApplyTimeSettings and onResponseTimeSettings read the fields back in this order.
        String strMessageData = BFA_HEADER + ":" + mSettings.getTimeFontType() + ":" + mSettings.getTimeFormat() + ":" + (mSettings.isDisplaySeconds() ? 1 : 0) + ":" + mSettings.getTimeColor() + ":" + mSettings.getTimeColorDimm();
        byte[] data = strMessageData.getBytes();
        Log.d(TAG, "sendApplyTimeSettingToDevice data: " + strMessageData);

        sendDataToDevice(path, data);
    }

    //. Send Date setting
    public void sendApplyDateSettingToDevice() {
        Log.d(TAG, "sendApplyDateSettingToDevice");

        mSettings.loadDateSettings();

        String path = DATA_APPLY_DATE_SETTING;

        // Layout is BFA:fontType:format:color:dimm, matching indexes 1 to 4 in the date parsers.
        String strMessageData = BFA_HEADER + ":" + mSettings.getDateFontType() + ":" + mSettings.getDateFormat() + ":" + mSettings.getDateColor() + ":" + mSettings.getDateColorDimm();
        byte[] data = strMessageData.getBytes();
        Log.d(TAG, "sendApplyDateSettingToDevice data: " + strMessageData);

        sendDataToDevice(path, data);
    }

    //. Send background setting
    public void sendApplyBackgroundSettingToDevice() {
        Log.d(TAG, "sendApplyBackgroundSettingToDevice");

        mSettings.loadBackgroundSettings();

        String path = DATA_APPLY_BACKGROUND_SETTING;

        // Layout is BFA:color:dimm, the shortest payload, with three fields.
        String strMessageData = BFA_HEADER + ":" + mSettings.getBackgroundColor() + ":" + mSettings.getBackgroundColorDimm();
        byte[] data = strMessageData.getBytes();
        Log.d(TAG, "sendApplyBackgroundSettingToDevice data: " + strMessageData);

        sendDataToDevice(path, data);
    }

    /**
     * Send message to device: battery level
     */
    public void sendBatteryLevelToDevice() {
        Log.d(TAG, "sendBatteryLevelToDevice");

        // mModel is refreshed from Build.MODEL on every battery send and is read only by this
        // method.
        mModel = Build.MODEL;
        // The checker is registered before reading and unregistered only after the message has
        // been handed to the client.
        BatteryChecker batteryChecker = new BatteryChecker(this.mContext);
        batteryChecker.register();

        // Called before the getters, so level, scale and percentage come from this call and not
        // from an earlier reading.
        batteryChecker.getCurrentBetteryLevel();
        int level = batteryChecker.getLevel();
        int scale = batteryChecker.getScale();
        float batteryPct = batteryChecker.getBatteryPct();
        Log.d(TAG, "sendBatteryLevelToDevice level: " + level + ", scale: " + scale + ", batteryPct:" + batteryPct);

        String path = DATA_RESPONSE_BATTERY_LEVEL;
        // Layout is BFA:model:level:scale:pct, where pct is the float's text, such as "0.5".
        // onResponseBatteryLevel reads the model as text from field 1 and the numbers from fields
        // 2 to 4.
        String strMessageData = BFA_HEADER + ":" + mModel + ":" + level + ":" + scale + ":" + batteryPct;
        byte[] data = strMessageData.getBytes();

        sendDataToDevice(path, data);

        batteryChecker.unregister();
    }

    //. Send watch face settings to Device
    public void sendResponseSettingsToDevice() {
        Log.d(TAG, "sendResponseSettingsToDevice");

        // Reloads every group, since this payload mixes stroke, time, date and background fields.
        mSettings.loadSettings();

        String path = DATA_RESPONSE_SETTING;

        // Nine fields: BFA, strokeWidth, strokeColor, timeColor, dateColor, backgroundColor,
        // timeFontType, timeFormat and seconds (1 or 0). onApplySettings and onResponseSettings
        // read indexes 1 to 8 in this order.
        String strMessageData = BFA_HEADER + ":" + mSettings.getStrokeWidth() + ":" + mSettings.getStrokeColor() + ":" + mSettings.getTimeColor() + ":" + mSettings.getDateColor() + ":" + mSettings.getBackgroundColor() + ":" + mSettings.getTimeFontType() + ":" + mSettings.getTimeFormat() + ":" + (mSettings.isDisplaySeconds() ? 1 : 0);
        byte[] data = strMessageData.getBytes();
        Log.d(TAG, "sendResponseSettingsToDevice data: " + strMessageData);

        sendDataToDevice(path, data);
    }

    /**
     * Builds the same layout as sendApplyStrokeSettingToDevice but sends it on the response path,
     * as the reply to DATA_REQUEST_STROKE_SETTING.
     */
    public void sendResponseStrokeSettingsToDevice() {
        Log.d(TAG, "sendResponseStrokeSettingsToDevice");

        mSettings.loadStrokeSettings();

        String path = DATA_RESPONSE_STROKE_SETTING;

        String strMessageData = BFA_HEADER + ":" + mSettings.getStrokeMargin() + ":" + mSettings.getStrokeWidth() + ":" + mSettings.getStrokeColor() + ":" + mSettings.getStrokeColorDimm();
        byte[] data = strMessageData.getBytes();
        Log.d(TAG, "sendResponseStrokeSettingsToDevice data: " + strMessageData);

        sendDataToDevice(path, data);
    }

    public void sendResponseTimeSettingsToDevice() {
        Log.d(TAG, "sendResponseStrokeSettingsToDevice");

        mSettings.loadTimeSettings();

        String path = DATA_RESPONSE_TIME_SETTING;

        // Same layout as the time apply payload; only the path differs.
        String strMessageData = BFA_HEADER + ":" + mSettings.getTimeFontType() + ":" + mSettings.getTimeFormat() + ":" + (mSettings.isDisplaySeconds() ? 1 : 0) + ":" + mSettings.getTimeColor() + ":" + mSettings.getTimeColorDimm();
        byte[] data = strMessageData.getBytes();
        Log.d(TAG, "sendResponseTimeSettingsToDevice data: " + strMessageData);

        sendDataToDevice(path, data);
    }

    public void sendResponseDateSettingsToDevice() {
        Log.d(TAG, "sendResponseDateSettingsToDevice");

        mSettings.loadDateSettings();

        String path = DATA_RESPONSE_DATE_SETTING;

        String strMessageData = BFA_HEADER + ":" + mSettings.getDateFontType() + ":" + mSettings.getDateFormat() + ":" + mSettings.getDateColor() + ":" + mSettings.getDateColorDimm();
        byte[] data = strMessageData.getBytes();
        Log.d(TAG, "sendResponseDateSettingsToDevice data: " + strMessageData);

        sendDataToDevice(path, data);
    }

    public void sendResponseBackgroundSettingsToDevice() {
        Log.d(TAG, "sendResponseBackgroundSettingsToDevice");

        mSettings.loadBackgroundSettings();

        String path = DATA_RESPONSE_BACKGROUND_SETTING;

        String strMessageData = BFA_HEADER + ":" + mSettings.getBackgroundColor() + ":" + mSettings.getBackgroundColorDimm();
        byte[] data = strMessageData.getBytes();
        Log.d(TAG, "sendResponseBackgroundSettingsToDevice data: " + strMessageData);

        sendDataToDevice(path, data);
    }

    /**
     * Received WatchFace Settings [DATA_APPLY_SETTING]
     * Parses them and saves them into Settings
     */
    public void onApplySettings(String event) {
        // Parses the nine-field layout built by sendResponseSettingsToDevice.
        Log.d(TAG, "onApplySettings data: " + event);

        boolean bDisplaySeconds = false;

        // The event is split again for each field. If there are fewer than nine fields,
        // ArrayIndexOutOfBoundsException is thrown; a non-numeric field throws
        // NumberFormatException. Either one is thrown before any setter runs, so Settings stays
        // unchanged.
        String headerValue = event.split(":")[0];
        Log.d(TAG, "prefix=" + headerValue);

        if (headerValue.equals(BFA_HEADER)) {
            int strokeWidth = Integer.parseInt(event.split(":")[1]);
            Log.d(TAG, "strokeWidth=" + strokeWidth);

            int strokeColor = Integer.parseInt(event.split(":")[2]);
            Log.d(TAG, "strokeColor=" + strokeColor);

            int timeColor = Integer.parseInt(event.split(":")[3]);
            Log.d(TAG, "timeColor=" + timeColor);

            int dateColor = Integer.parseInt(event.split(":")[4]);
            Log.d(TAG, "dateColor=" + dateColor);

            int backgroundColor = Integer.parseInt(event.split(":")[5]);
            Log.d(TAG, "backgroundColor=" + backgroundColor);

            int timeFontType = Integer.parseInt(event.split(":")[6]);
            Log.d(TAG, "fontType=" + timeFontType);

            int timeFormat = Integer.parseInt(event.split(":")[7]);
            Log.d(TAG, "timeFormat=" + timeFormat);

            int displayseconds = Integer.parseInt(event.split(":")[8]);

            // Any nonzero value counts as true, so "2" shows seconds just as "1" does.
            if (displayseconds == 0)
                bDisplaySeconds = false;
            else
                bDisplaySeconds = true;
            Log.d(TAG, "displaySeconds=" + bDisplaySeconds);

            // Setters change Settings in memory only, and saveSettings then stores all eight
            // values together.
            mSettings.setStrokeWidth(strokeWidth);
            mSettings.setStrokeColor(strokeColor);
            mSettings.setTimeColor(timeColor);
            mSettings.setDateColor(dateColor);
            mSettings.setBackgroundColor(backgroundColor);
            mSettings.setTimeFontType(timeFontType);
            mSettings.setTimeFormat(timeFormat);
            mSettings.setDisplaySeconds(bDisplaySeconds);
            mSettings.saveSettings();
        }
    }
    /**
     * Expects BFA:margin:width:color:dimm, as built by sendApplyStrokeSettingToDevice, and stores
     * the result with saveStrokeSettings.
     */
    public void onApplyStrokeSettings(String event) {
        Log.d(TAG, "onApplyStrokeSettings data: " + event);

        String headerValue = event.split(":")[0];
        Log.d(TAG, "prefix=" + headerValue);

        if (headerValue.equals(BFA_HEADER)) {
            int strokeMargin = Integer.parseInt(event.split(":")[1]);
            Log.d(TAG, "strokeMargin=" + strokeMargin);

            int strokeWidth = Integer.parseInt(event.split(":")[2]);
            Log.d(TAG, "strokeWidth=" + strokeWidth);

            int strokeColor = Integer.parseInt(event.split(":")[3]);
            Log.d(TAG, "strokeColor=" + strokeColor);

            int strokeColorDimm = Integer.parseInt(event.split(":")[4]);
            Log.d(TAG, "strokeColorDimm=" + strokeColorDimm);

            mSettings.setStrokeMargin(strokeMargin);
            mSettings.setStrokeWidth(strokeWidth);
            mSettings.setStrokeColor(strokeColor);
            mSettings.setStrokeColorDimm(strokeColorDimm);
            mSettings.saveStrokeSettings();
        }
    }

    /**
     * Time fields come in a different order than in the combined layout: seconds is index 3, then
     * color at 4 and dimm at 5.
     */
    public void onApplyTimeSettings(String event) {
        Log.d(TAG, "onApplyTimeSettings data: " + event);

        boolean bDisplaySeconds = false;

        String headerValue = event.split(":")[0];
        Log.d(TAG, "prefix=" + headerValue);

        if (headerValue.equals(BFA_HEADER)) {
            int timeFontType = Integer.parseInt(event.split(":")[1]);
            Log.d(TAG, "timeFontType=" + timeFontType);

            int timeFormat = Integer.parseInt(event.split(":")[2]);
            Log.d(TAG, "timeFormat=" + timeFormat);

            int displayseconds = Integer.parseInt(event.split(":")[3]);

            if (displayseconds == 0)
                bDisplaySeconds = false;
            else
                bDisplaySeconds = true;
            Log.d(TAG, "displaySeconds=" + bDisplaySeconds);

            int timeColor = Integer.parseInt(event.split(":")[4]);
            Log.d(TAG, "timeColor=" + timeColor);

            int timeColorDimm = Integer.parseInt(event.split(":")[5]);
            Log.d(TAG, "timeColorDimm=" + timeColorDimm);

            mSettings.setTimeFontType(timeFontType);
            mSettings.setTimeFormat(timeFormat);
            mSettings.setDisplaySeconds(bDisplaySeconds);
            mSettings.setTimeColor(timeColor);
            mSettings.setTimeColorDimm(timeColorDimm);
            mSettings.saveTimeSettings();
        }
    }

    /**
     * Expects BFA:fontType:format:color:dimm and saves it with saveDateSettings. A short or
     * non-numeric payload throws before any setter runs.
     */
    public void onApplyDateSettings(String event) {
        Log.d(TAG, "onApplyDateSettings data: " + event);

        String headerValue = event.split(":")[0];
        Log.d(TAG, "prefix=" + headerValue);

        if (headerValue.equals(BFA_HEADER)) {
            int dateFontType = Integer.parseInt(event.split(":")[1]);
            Log.d(TAG, "dateFontType=" + dateFontType);

            int dateFormat = Integer.parseInt(event.split(":")[2]);
            Log.d(TAG, "dateFormat=" + dateFormat);

            int dateColor = Integer.parseInt(event.split(":")[3]);
            Log.d(TAG, "dateColor=" + dateColor);

            int dateColorDimm = Integer.parseInt(event.split(":")[4]);
            Log.d(TAG, "dateColorDimm=" + dateColorDimm);

            mSettings.setDateFontType(dateFontType);
            mSettings.setDateFormat(dateFormat);
            mSettings.setDateColor(dateColor);
            mSettings.setDateColorDimm(dateColorDimm);
            mSettings.saveDateSettings();
        }
    }

    /**
     * Expects the three-field background layout. The parsed color and dimm replace the stored ones
     * through saveBackgroundSettings.
     */
    public void onApplyBackgroundSettings(String event) {
        Log.d(TAG, "onApplyBackgroundSettings data: " + event);

        String headerValue = event.split(":")[0];
        Log.d(TAG, "prefix=" + headerValue);

        if (headerValue.equals(BFA_HEADER)) {
            int backgroundColor = Integer.parseInt(event.split(":")[1]);
            Log.d(TAG, "backgroundColor=" + backgroundColor);

            int backgroundColorDimm = Integer.parseInt(event.split(":")[2]);
            Log.d(TAG, "backgroundColorDimm=" + backgroundColorDimm);

            mSettings.setBackgroundColor(backgroundColor);
            mSettings.setBackgroundColorDimm(backgroundColorDimm);
            mSettings.saveBackgroundSettings();
        }
    }

    /**
     * Reads the Asset under "background", the key that sendBackgroundPicture writes.
     */
    public void onApplyBackgroundPicture(DataEvent event) {
        Log.d(TAG, "onApplyBackgroundPicture event=" + event);

        Bitmap bitmap = null;
        DataMapItem dataMapItem = DataMapItem.fromDataItem(event.getDataItem());
        Asset backgroundAsset = dataMapItem.getDataMap().getAsset("background");

        // With no Asset, bitmap stays null, and null is still passed to setBackgroundPicture and
        // saved.
        if (backgroundAsset != null)
            bitmap = loadBitmapFromAsset(backgroundAsset);

        // bitmap is null when the Asset is missing, when the blocking connect fails, or when the
        // stream cannot be opened or decoded.
        mSettings.setBackgroundPicture(bitmap);
        mSettings.saveBackgroundPicture();
    }

    /**
     * Received WatchFace Settings [DATA_RESPONSE_SETTING]
     * Parses them and saves them into Settings
     * @param event
     */
    public void onResponseSettings(String event) {
        Log.d(TAG, "onResponseSettings data: " + event);

        boolean bDisplaySeconds = false;

        String headerValue = event.split(":")[0];
        Log.d(TAG, "prefix=" + headerValue);

        // Same parse and save as onApplySettings. Here the payload comes back as the reply to
        // DATA_REQUEST_SETTING.
        if (headerValue.equals(BFA_HEADER)) {
            int strokeWidth = Integer.parseInt(event.split(":")[1]);
            Log.d(TAG, "strokeWidth=" + strokeWidth);

            int strokeColor = Integer.parseInt(event.split(":")[2]);
            Log.d(TAG, "strokeColor=" + strokeColor);

            int timeColor = Integer.parseInt(event.split(":")[3]);
            Log.d(TAG, "timeColor=" + timeColor);

            int dateColor = Integer.parseInt(event.split(":")[4]);
            Log.d(TAG, "dateColor=" + dateColor);

            int backgroundColor = Integer.parseInt(event.split(":")[5]);
            Log.d(TAG, "backgroundColor=" + backgroundColor);

            int timeFontType = Integer.parseInt(event.split(":")[6]);
            Log.d(TAG, "fontType=" + timeFontType);

            int timeFormat = Integer.parseInt(event.split(":")[7]);
            Log.d(TAG, "timeFormat=" + timeFormat);

            int displayseconds = Integer.parseInt(event.split(":")[8]);

            if (displayseconds == 0)
                bDisplaySeconds = false;
            else
                bDisplaySeconds = true;
            Log.d(TAG, "displaySeconds=" + bDisplaySeconds);

            mSettings.setStrokeWidth(strokeWidth);
            mSettings.setStrokeColor(strokeColor);
            mSettings.setTimeColor(timeColor);
            mSettings.setDateColor(dateColor);
            mSettings.setBackgroundColor(backgroundColor);
            mSettings.setTimeFontType(timeFontType);
            mSettings.setTimeFormat(timeFormat);
            mSettings.setDisplaySeconds(bDisplaySeconds);
            mSettings.saveSettings();
        }
    }

    /**
     * Parses the stroke reply sent by sendResponseStrokeSettingsToDevice, using the same indexes
     * as onApplyStrokeSettings.
     */
    public void onResponseStrokeSettings(String event) {
        Log.d(TAG, "onResponseStrokeSettings data: " + event);

        String headerValue = event.split(":")[0];
        Log.d(TAG, "prefix=" + headerValue);

        if (headerValue.equals(BFA_HEADER)) {
            int strokeMargin = Integer.parseInt(event.split(":")[1]);
            Log.d(TAG, "strokeMargin=" + strokeMargin);

            int strokeWidth = Integer.parseInt(event.split(":")[2]);
            Log.d(TAG, "strokeWidth=" + strokeWidth);

            int strokeColor = Integer.parseInt(event.split(":")[3]);
            Log.d(TAG, "strokeColor=" + strokeColor);

            int strokeColorDimm = Integer.parseInt(event.split(":")[4]);
            Log.d(TAG, "strokeColorDimm=" + strokeColorDimm);

            mSettings.setStrokeMargin(strokeMargin);
            mSettings.setStrokeWidth(strokeWidth);
            mSettings.setStrokeColor(strokeColor);
            mSettings.setStrokeColorDimm(strokeColorDimm);
            mSettings.saveStrokeSettings();
        }
    }

    /**
     * Same field order as onApplyTimeSettings, with seconds at index 3 turned to a boolean by the
     * zero test.
     */
    public void onResponseTimeSettings(String event) {
        Log.d(TAG, "onResponseTimeSettings data: " + event);

        boolean bDisplaySeconds = false;

        String headerValue = event.split(":")[0];
        Log.d(TAG, "prefix=" + headerValue);

        if (headerValue.equals(BFA_HEADER)) {
            int timeFontType = Integer.parseInt(event.split(":")[1]);
            Log.d(TAG, "timeFontType=" + timeFontType);

            int timeFormat = Integer.parseInt(event.split(":")[2]);
            Log.d(TAG, "timeFormat=" + timeFormat);

            int displayseconds = Integer.parseInt(event.split(":")[3]);

            if (displayseconds == 0)
                bDisplaySeconds = false;
            else
                bDisplaySeconds = true;
            Log.d(TAG, "displaySeconds=" + bDisplaySeconds);

            int timeColor = Integer.parseInt(event.split(":")[4]);
            Log.d(TAG, "timeColor=" + timeColor);

            int timeColorDimm = Integer.parseInt(event.split(":")[5]);
            Log.d(TAG, "timeColorDimm=" + timeColorDimm);

            mSettings.setTimeFontType(timeFontType);
            mSettings.setTimeFormat(timeFormat);
            mSettings.setDisplaySeconds(bDisplaySeconds);
            mSettings.setTimeColor(timeColor);
            mSettings.setTimeColorDimm(timeColorDimm);
            mSettings.saveTimeSettings();
        }
    }

    /**
     * Parses the date reply, using the same four numeric fields as onApplyDateSettings.
     */
    public void onResponseDateSettings(String event) {
        Log.d(TAG, "onResponseDateSettings data: " + event);

        String headerValue = event.split(":")[0];
        Log.d(TAG, "prefix=" + headerValue);

        if (headerValue.equals(BFA_HEADER)) {
            int dateFontType = Integer.parseInt(event.split(":")[1]);
            Log.d(TAG, "dateFontType=" + dateFontType);

            int dateFormat = Integer.parseInt(event.split(":")[2]);
            Log.d(TAG, "dateFormat=" + dateFormat);

            int dateColor = Integer.parseInt(event.split(":")[3]);
            Log.d(TAG, "dateColor=" + dateColor);

            int dateColorDimm = Integer.parseInt(event.split(":")[4]);
            Log.d(TAG, "dateColorDimm=" + dateColorDimm);

            mSettings.setDateFontType(dateFontType);
            mSettings.setDateFormat(dateFormat);
            mSettings.setDateColor(dateColor);
            mSettings.setDateColorDimm(dateColorDimm);
            mSettings.saveDateSettings();
        }
    }

    /**
     * Parses the background reply; its two values overwrite the stored color and dimm.
     */
    public void onResponseBackgroundSettings(String event) {
        Log.d(TAG, "onResponseBackgroundSettings data: " + event);

        String headerValue = event.split(":")[0];
        Log.d(TAG, "prefix=" + headerValue);

        if (headerValue.equals(BFA_HEADER)) {
            int backgroundColor = Integer.parseInt(event.split(":")[1]);
            Log.d(TAG, "backgroundColor=" + backgroundColor);

            int backgroundColorDimm = Integer.parseInt(event.split(":")[2]);
            Log.d(TAG, "backgroundColorDimm=" + backgroundColorDimm);

            mSettings.setBackgroundColor(backgroundColor);
            mSettings.setBackgroundColorDimm(backgroundColorDimm);
            mSettings.saveBackgroundSettings();
        }
    }

    /**
     * Received Battery level [DATA_RESPONSE_BATTERY_LEVEL]
     * Parses it and saves it into Settings
     * @param event
     */
    public void onResponseBatteryLevel(String event) {
        Log.d(TAG, "onResponseBatteryLevel data: " + event);

        String headerValue = event.split(":")[0];
        Log.d(TAG, "prefix=" + headerValue);

        if (headerValue.equals(BFA_HEADER)) {
            // The model stays text and is not parsed. Fields 2 and 3 must be ints and field 4 a
            // float, or parsing throws before anything is saved.
            String model = event.split(":")[1];
            Log.d(TAG, "onResponseBatteryLevel model=" + model);

            int level = Integer.parseInt(event.split(":")[2]);
            Log.d(TAG, "onResponseBatteryLevel level=" + level);

            int scale = Integer.parseInt(event.split(":")[3]);
            Log.d(TAG, "onResponseBatteryLevel scale=" + scale);

            // Float.parseFloat reads the text written from the sender's float. For example, "0.5"
            // gives 0.5f.
            float batteryPct = Float.parseFloat(event.split(":")[4]);
            Log.d(TAG, "onResponseBatteryLevel batteryPct=" + batteryPct);

            mSettings.setModel(model);
            mSettings.setLevel(level);
            mSettings.setScale(scale);
            mSettings.setBatteryPct(batteryPct);
            // All four battery values are set first and then stored together by saveBatteryLevel.
            mSettings.saveBatteryLevel();
        }
    }

    /**
     *  Handle foundation for Shared Preference
     * @param messageEvent
     */
    //. MessageApi.MessageListener 처리
    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        // Picks a handler by exact path match. Request paths build and send a reply, while
        // response and apply paths decode the bytes with the default charset and parse them into
        // Settings.
        Log.d(TAG, "onMessageReceived messageEvent=" + messageEvent.toString());

        if (messageEvent.getPath().equals(DATA_REQUEST_BATTERY_LEVEL)) {

            // Reads this device's battery and replies on DATA_RESPONSE_BATTERY_LEVEL.
            sendBatteryLevelToDevice(); //. Request Battery Level mobile -> wear

        } else if (messageEvent.getPath().equals(DATA_RESPONSE_BATTERY_LEVEL)) {

            //. Received Battery Level mobile -> wear
            String event = new String(messageEvent.getData());
            onResponseBatteryLevel(event);

        } else if (messageEvent.getPath().equals(DATA_REQUEST_SETTING)) {

            //. Request Settings mobile -> wear
            sendResponseSettingsToDevice();

        } else if (messageEvent.getPath().equals(DATA_APPLY_SETTING)) {

            //. Shared from mobile with context [DATA_APPLY_SETTING] | mobile -> wear
            String event = new String(messageEvent.getData());

            onApplySettings(event);

        }else if (messageEvent.getPath().equals(DATA_APPLY_STROKE_SETTING)) {
            String event = new String(messageEvent.getData());

            onApplyStrokeSettings(event);

        }else if (messageEvent.getPath().equals(DATA_APPLY_TIME_SETTING)) {
            String event = new String(messageEvent.getData());

            onApplyTimeSettings(event);

        }else if (messageEvent.getPath().equals(DATA_APPLY_DATE_SETTING)) {
            String event = new String(messageEvent.getData());

            onApplyDateSettings(event);

        }else if (messageEvent.getPath().equals(DATA_APPLY_BACKGROUND_SETTING)) {
            String event = new String(messageEvent.getData());

            onApplyBackgroundSettings(event);

        }else if (messageEvent.getPath().equals(DATA_RESPONSE_SETTING)) {

            String event = new String(messageEvent.getData());

            onResponseSettings(event);

        }else if (messageEvent.getPath().equals(DATA_REQUEST_STROKE_SETTING)) {
            sendResponseStrokeSettingsToDevice();

        }else if (messageEvent.getPath().equals(DATA_RESPONSE_STROKE_SETTING)) { //. Stroke Settings

            String event = new String(messageEvent.getData()); // byte[] -> String
            onResponseStrokeSettings(event);

        }else if (messageEvent.getPath().equals(DATA_REQUEST_TIME_SETTING)) { //. Time Settings
            sendResponseTimeSettingsToDevice();

        }else if (messageEvent.getPath().equals(DATA_RESPONSE_TIME_SETTING)) {

            String event = new String(messageEvent.getData());
            onResponseTimeSettings(event);

        }else if (messageEvent.getPath().equals(DATA_REQUEST_DATE_SETTING)) { //. Date Settings
            sendResponseDateSettingsToDevice();

        }else if (messageEvent.getPath().equals(DATA_RESPONSE_DATE_SETTING)) {

            String event = new String(messageEvent.getData());
            onResponseDateSettings(event);

        }else if (messageEvent.getPath().equals(DATA_REQUEST_BACKGROUND_SETTING)) { //. Background
            sendResponseBackgroundSettingsToDevice();

        }else if (messageEvent.getPath().equals(DATA_RESPONSE_BACKGROUND_SETTING)) {

            String event = new String(messageEvent.getData());
            onResponseBackgroundSettings(event);

        }
        //. Re-load to MainActivity view
        Intent intent = new Intent(ACTION_RELOAD);
        // Sent after every message, including paths that matched no branch, so a listening view
        // reloads even when nothing was saved.
        mContext.sendBroadcast(intent);
    }

    //. Handle foundation for DataApi
    //. DataApi.DataListener 처리: service-wear
    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        // Only changed items at DATA_APPLY_BACKGROUND_PICTURE are acted on; every other item in
        // the buffer is skipped.
        Log.d(TAG, "onDataChanged dataEvents=" + dataEvents);

        for (DataEvent event : dataEvents) {
            Uri uri = event.getDataItem().getUri();
            String path = uri.getPath();

            // Deleted items are ignored, so removing the data item leaves the saved picture in
            // place.
            if (event.getType() == DataEvent.TYPE_CHANGED) {

                  if (DATA_APPLY_BACKGROUND_PICTURE.equals(path)) {
                    onApplyBackgroundPicture(event);

                    // Broadcast after the picture is saved, including when a null bitmap was
                    // saved.
                    Intent intent = new Intent(ACTION_BACKGROUND_PICTURE);
                    mContext.sendBroadcast(intent);
                  }
            }
        }
    }

    /**
     * Send message to device | mobile -> wear
     * @param nodeId
     * @param path
     * @param payload
     */
    //. Send message to device | mobile -> wear
    public void sendMessage(String nodeId, String path, byte[] payload) {
        // Unlike sendDataToDevice, the caller picks the target node.
        Log.d(TAG, "sendMessgae nodeId=" + nodeId + ", path=" + path + ", payload=" + payload);
        mMyGoogleApiClient.sendMessage(nodeId, path, payload);
    }

    public void putDataRequest(final String path, final String key, final Asset asset) {
        Log.d(TAG, "putDataRequest path=" + path + ", key=" + key + ", value=" + asset);
        // Hands the path, key and Asset to the client unchanged.
        mMyGoogleApiClient.putDataRequest(path, key, asset);
    }

    public void putDataMapRequest(final String path, final String key, final Asset asset) { //Bitmap
        Log.d(TAG, "putDataMapRequest path=" + path + ", key=" + key + ", value=" + asset);
        // Used by sendBackgroundPicture to publish the PNG Asset as a data map item.
        mMyGoogleApiClient.putDataMapRequest(path, key, asset);
    }

    /**
     * A null bitmap gives a null Asset, which is still handed on to putDataMapRequest.
     */
    public void sendBackgroundPicture(Bitmap btBitmap) {
        Asset asset = createAssetFromBitmap(btBitmap);
        putDataMapRequest(DATA_APPLY_BACKGROUND_PICTURE, "background", asset);
    }

    //. Processing Bitmap
    private static Asset createAssetFromBitmap(Bitmap bitmap) {
        Log.d(TAG, "createAssetFromBitmap bitmap=" + bitmap);

        final Asset asset;

        if (bitmap == null) {
            asset = null;
        } else {
            final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value of 100 has no effect on the output. The whole
            // image is held in memory before the Asset is created.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteStream);
            asset = Asset.createFromBytes(byteStream.toByteArray());
        }

        return asset;
    }

    //. Processing Asset
    public Bitmap loadBitmapFromAsset(Asset asset) {
        Log.d(TAG, "loadBitmapFromAsset asset=" + asset);

        Bitmap bitmap = null;
        if (asset == null) {
            throw new IllegalArgumentException("Asset must be non-null");
        }
        // blockingConnect waits up to 500 ms, so the caller is blocked for that long. If it fails,
        // the method returns null without reading the Asset.
        ConnectionResult result = mMyGoogleApiClient.blockingConnect(
                500, TimeUnit.MILLISECONDS);
        if (result.isSuccess()) {
            InputStream assetInputStream = mMyGoogleApiClient.getFdForAsset(asset);
            // The client is disconnected as soon as the stream is obtained, before decoding, and
            // stays disconnected on return.
            mMyGoogleApiClient.disconnect();

            if (assetInputStream == null) {
                Log.w(TAG, "Requested an unknown Asset.");
            } else {
                //(Bitmap):decode InputStream
                bitmap = BitmapFactory.decodeStream(assetInputStream);
                // The stream is closed after decoding. A close failure is only printed, and the
                // decoded bitmap is still returned.
                try {
                    assetInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }
}
