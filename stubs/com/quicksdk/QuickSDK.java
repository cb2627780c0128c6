package com.quicksdk;

import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;

/**
 * Stand-in for the QuickSDK channel SDK (sign-in and billing are not rebuilt): it keeps the
 * notifiers the game sets, reachable to the package, through which Sdk, User and Payment answer.
 * It logs under the tag QuickSDK.
 */
public class QuickSDK {
    static final String TAG = "QuickSDK";
    private static final QuickSDK INSTANCE = new QuickSDK();

    boolean isLandScape;
    InitNotifier initNotifier;
    LoginNotifier loginNotifier;
    LogoutNotifier logoutNotifier;
    SwitchAccountNotifier switchAccountNotifier;
    PayNotifier payNotifier;
    ExitNotifier exitNotifier;

    public static QuickSDK getInstance() {
        return INSTANCE;
    }

    public void setIsLandScape(boolean isLandScape) {
        this.isLandScape = isLandScape;
    }

    public QuickSDK setInitNotifier(InitNotifier notifier) { initNotifier = notifier; return this; }
    public QuickSDK setLoginNotifier(LoginNotifier notifier) { loginNotifier = notifier; return this; }
    public QuickSDK setLogoutNotifier(LogoutNotifier notifier) { logoutNotifier = notifier; return this; }
    public QuickSDK setSwitchAccountNotifier(SwitchAccountNotifier notifier) { switchAccountNotifier = notifier; return this; }
    public QuickSDK setPayNotifier(PayNotifier notifier) { payNotifier = notifier; return this; }
    public QuickSDK setExitNotifier(ExitNotifier notifier) { exitNotifier = notifier; return this; }

    /** The stand-in channel has its exit flow, with no dialog of its own. */
    public boolean isShowExitDialog() {
        return true;
    }
}
