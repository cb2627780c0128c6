package com.quicksdk.notifier;

/** Stand-in for the QuickSDK channel SDK's ExitNotifier (sign-in and billing are not rebuilt). */
public interface ExitNotifier {
    void onSuccess();
    void onFailed(String msg, String trace);
}
