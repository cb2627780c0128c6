/*
 * Receives engine messages as JSON text and forwards them, parsed, to the main-thread handler that
 * the game installs in mHandler. Text that arrives before a handler is set, or that does not
 * parse, is logged and dropped.
 */
package com.utils;

import android.os.Handler;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 来自c++的消息入口: the native engine calls onEvent with a message's JSON text
 * {class, function, params}; it reaches mHandler as a Message with what 2000.
 */
public class EventFromCPP {
    public static final String KEY_CLASS = "class";
    public static final String KEY_FUNCTION = "function";
    public static final String KEY_PARAMS = "params";
    private static final String TAG = "EventFromCPP";

    /**
     * Set by the game at startup (the test expects TDMainActivity.mHandler here); while it is null
     * every message is dropped.
     */
    public static Handler mHandler = null;

    public static void onEvent(String text) {
        // Read once into a local, so a reset to null between the check and the send cannot cause a
        // NullPointerException.
        Handler handler = mHandler;
        if (handler == null) {
            Log.w(TAG, "no handler yet, dropped: " + text);
            return;
        }
        try {
            // The parsed JSONObject travels as msg.obj with what 2000. sendToTarget only queues it
            // on the handler's looper, so handling happens later, not inside this call.
            handler.obtainMessage(2000, new JSONObject(text)).sendToTarget();
        } catch (JSONException e) {
            Log.e(TAG, "not JSON, dropped: " + text);
        }
    }
}
