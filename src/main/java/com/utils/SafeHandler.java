/*
 * Delivers messages on the main thread to a weakly held callback. Once the callback has been
 * collected, messages are silently dropped.
 */
package com.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A Handler on the main looper that holds its callback (the activity) weakly, so that a queued
 * message does not keep a destroyed activity alive.
 */
public class SafeHandler extends Handler {
    private final WeakReference<Handler.Callback> mCallback;

    public SafeHandler(Handler.Callback callback) {
        // Bound to the main looper whatever thread constructs it, so handleMessage always runs on
        // the UI thread.
        super(Looper.getMainLooper());
        mCallback = new WeakReference<>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        Handler.Callback callback = mCallback.get();
        if (callback != null) {
            callback.handleMessage(msg);
        }
    }
}
