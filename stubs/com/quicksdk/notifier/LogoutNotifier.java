package com.quicksdk.notifier;

/** Stand-in for the QuickSDK channel SDK's LogoutNotifier (sign-in and billing are not rebuilt). */
public interface LogoutNotifier {
    void onSuccess();
    void onFailed(String msg, String trace);
}
