/*
 * Builds engine-bound JSON by string concatenation, with JSONObject.quote doing the escaping, and
 * passes the text to TQNative.onEvent.
 */
package com.utils;

import com.TQFramework.TQNative;

import org.json.JSONObject;

/**
 * 发往c++的消息: formats events as JSON text and hands them to the native engine.
 */
public class EventSender {

    /** One JSON member, "key":"value". */
    public static String formatKeyVal(String key, String value) {
        return JSONObject.quote(key) + ":" + JSONObject.quote(value);
    }

    /** {"function":function,"params":{params}}, params being comma-joined formatKeyVal pairs. */
    public static String formatMsg(String function, String params) {
        // For example, formatMsg("f", formatKeyVal("a","b")) gives
        // {"function":"f","params":{"a":"b"}}. params goes in unquoted, so it must already be
        // valid member text or empty.
        return "{" + formatKeyVal(EventFromCPP.KEY_FUNCTION, function) + ","
                + JSONObject.quote(EventFromCPP.KEY_PARAMS) + ":{" + params + "}}";
    }

    public void sendEventToCPP(String text) {
        TQNative.onEvent(text);
    }
}
