/*
 * Test helper that returns the notifiers the game registered with QuickSDK, so a test can call
 * onSuccess or onFailed as though the channel had answered. It sits in package com.quicksdk to
 * read QuickSDK's package-private fields; a notifier the game never set comes back as null.
 */
package com.quicksdk;

import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;

/** Tests only: plays the channel's own screens through the notifiers that the game set. */
public class ChannelScreens {
    public static InitNotifier init() {
        return QuickSDK.getInstance().initNotifier;
    }

    public static LoginNotifier login() {
        return QuickSDK.getInstance().loginNotifier;
    }

    public static SwitchAccountNotifier switchAccount() {
        return QuickSDK.getInstance().switchAccountNotifier;
    }

    public static PayNotifier pay() {
        return QuickSDK.getInstance().payNotifier;
    }
}
