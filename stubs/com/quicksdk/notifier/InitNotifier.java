package com.quicksdk.notifier;

/** Stand-in for the QuickSDK channel SDK's InitNotifier (sign-in and billing are not rebuilt). */
public interface InitNotifier {
    void onSuccess();
    void onFailed(String msg, String trace);
}
