package com.quicksdk.notifier;

import com.quicksdk.entity.UserInfo;

/** Stand-in for the QuickSDK channel SDK's SwitchAccountNotifier (sign-in and billing are not rebuilt). */
public interface SwitchAccountNotifier {
    void onSuccess(UserInfo userInfo);
    void onFailed(String msg, String trace);
    void onCancel();
}
