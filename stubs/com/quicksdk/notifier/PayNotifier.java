package com.quicksdk.notifier;

/** Stand-in for the QuickSDK channel SDK's PayNotifier (sign-in and billing are not rebuilt). */
public interface PayNotifier {
    void onSuccess(String sdkOrderID, String cpOrderID, String extrasParams);
    void onFailed(String cpOrderID, String msg, String trace);
    void onCancel(String cpOrderID);
}
