package com.TQFramework;

import android.util.Log;

/**
 * Stand-in for the native (C++) engine and its renderer, which are not rebuilt here. It logs what
 * the Java side hands it, under the tag TQNative, and sends nothing back by itself: the engine's
 * messages are played by calling com.utils.EventFromCPP.onEvent with JSON text.
 */
public class TQNative {
    public static void start(String sdkName) {
        Log.i("TQNative", "start " + sdkName);
    }

    public static void onEvent(String text) {
        Log.i("TQNative", "event " + text);
    }
}
