package com.quicksdk.notifier;

import com.quicksdk.entity.UserInfo;

/** Stand-in for the QuickSDK channel SDK's LoginNotifier (sign-in and billing are not rebuilt). */
public interface LoginNotifier {
    void onSuccess(UserInfo userInfo);
    void onFailed(String msg, String trace);
    void onCancel();
}
