package com.quicksdk;

import android.app.Activity;
import android.util.Log;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;

import java.util.UUID;

/** Stand-in for the QuickSDK channel SDK's accounts: the player signs in as a local guest. */
public class User {
    private static final User INSTANCE = new User();
    private final String guestUid = "guest" + UUID.randomUUID().toString().replace("-", "");

    public static User getInstance() {
        return INSTANCE;
    }

    public void login(Activity activity) {
        Log.i(QuickSDK.TAG, "login " + guestUid);
        QuickSDK.getInstance().loginNotifier.onSuccess(new UserInfo(guestUid, UUID.randomUUID().toString()));
    }

    public void logout(Activity activity) {
        Log.i(QuickSDK.TAG, "logout " + guestUid);
        QuickSDK.getInstance().logoutNotifier.onSuccess();
    }

    public void setGameRoleInfo(Activity activity, GameRoleInfo roleInfo, boolean isCreateRole) {
        Log.i(QuickSDK.TAG, "setGameRoleInfo " + roleInfo + " create=" + isCreateRole);
    }
}
