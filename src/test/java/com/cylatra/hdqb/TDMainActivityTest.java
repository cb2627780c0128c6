/*
 * Robolectric tests that launch the game through its manifest launcher intent and check it through
 * side effects: files in external storage, toasts, and the log lines that TQNative and the
 * com.quicksdk classes write under their tags. Engine messages are played through
 * EventFromCPP.onEvent, followed by idling the main looper so the game's handler runs. Channel
 * answers are played through ChannelScreens, which calls the notifiers the game registered. The
 * log helpers parse "event " lines back into the JSON the game sent to the engine. A security
 * manager turns System.exit into a SecurityException so that exit paths can be asserted.
 */
package com.cylatra.hdqb;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static android.os.Environment.MEDIA_MOUNTED;
import static android.os.Environment.MEDIA_REMOVED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.quicksdk.ChannelScreens;
import com.quicksdk.entity.UserInfo;
import com.utils.EventFromCPP;
import com.utils.WebManage;

import java.io.File;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TDMainActivityTest {
    /**
     * The two permissions the game asks for; granting both lets SDK init go ahead.
     */
    private static final String[] PERMISSIONS =
            {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Role JSON template: %s is the event name and %d the count, while total is fixed at 30. Count
     * 0 leads to a 月卡 order with amount 30.0 and count 1; count 60 leads to 钻石 with count 60.
     */
    private static final String ROLE = "{\"event\":\"%s\",\"roleId\":\"r1\",\"roleName\":\"n1\","
            + "\"serverId\":\"s1\",\"serverName\":\"S1\",\"roleLevel\":\"5\",\"vipLv\":\"2\","
            + "\"roleCreateTime\":\"1700000000\",\"productId\":\"p1\",\"total\":30,\"count\":%d}";

    /**
     * Kept so the lifecycle test can drive pause, stop, restart and resume on the launched
     * activity.
     */
    private ActivityController<? extends Activity> controller;

    @BeforeClass
    public static void refuseProcessExit() {
        // System.exit would end the test JVM: here it throws instead.
        System.setSecurityManager(new SecurityManager() {
            // The empty body lets every other permission check pass, including the
            // setSecurityManager(null) call in allowProcessExit.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Thrown on the calling thread, so assertThrows around the game's call catches it.
                throw new SecurityException("exit " + status);
            }
        });
    }

    @AfterClass
    public static void allowProcessExit() {
        // Restores the default so that later test classes in the same JVM can exit normally.
        System.setSecurityManager(null);
    }

    /** Starts the game through the manifest's launcher intent, on a device in the given state. */
    private TDMainActivity launch(String storageState, String... granted) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Storage state and permissions are set before setup because the activity checks them
        // during creation.
        ShadowEnvironment.setExternalStorageState(storageState);
        shadowOf(app).grantPermissions(granted);
        // The activity class comes from the launcher intent, so the test follows whatever activity
        // the manifest declares.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup runs create, start, postCreate, resume and visible on the activity.
        controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup();
        idle(); // the restart after the resources are extracted
        return (TDMainActivity) controller.get();
    }

    private TDMainActivity launch() throws Exception {
        return launch(MEDIA_MOUNTED, PERMISSIONS);
    }

    private static void idle() {
        // Runs everything queued on the main looper, including the messages posted by
        // EventFromCPP.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Plays a message from the native engine; its class is the function's prefix. */
    private static void engine(String function, String params) {
        // "HWQuickSDK::login" gives the class "HWQuickSDK". A function without "::" makes indexOf
        // return -1, and substring then throws.
        String cls = function.substring(0, function.indexOf("::"));
        // params is inserted as raw JSON, so callers pass "{}", "null" or a formatted ROLE.
        EventFromCPP.onEvent("{\"class\":\"" + cls + "\",\"function\":\"" + function + "\",\"params\":" + params + "}");
        idle();
    }

    private static List<String> log(String tag) {
        List<String> messages = new ArrayList<>();
        // Keeps only the message texts, in log order, for exactly this tag.
        ShadowLog.getLogsForTag(tag).forEach(item -> messages.add(item.msg));
        return messages;
    }

    private static List<String> sdkCalls(String name) {
        List<String> calls = log("QuickSDK");
        // A call matches only when its name is followed by a space, so "init …" matches "init" but
        // "setGameRoleInfo …" does not match "set".
        calls.removeIf(call -> !call.startsWith(name + " "));
        return calls;
    }

    private static String lastSdkCall(String name) {
        List<String> calls = sdkCalls(name);
        // Throws an IndexOutOfBoundsException when no such call was logged, which fails the test.
        return calls.get(calls.size() - 1);
    }

    private static List<JSONObject> sentToEngine() throws Exception {
        List<JSONObject> sent = new ArrayList<>();
        for (String message : log("TQNative")) {
            // Only TQNative lines that start with "event " are messages; "start …" lines are
            // skipped.
            if (message.startsWith("event ")) {
                sent.add(new JSONObject(message.substring("event ".length())));
            }
        }
        return sent;
    }

    private static JSONObject lastSentToEngine(String function) throws Exception {
        List<JSONObject> sent = sentToEngine();
        JSONObject last = sent.get(sent.size() - 1);
        // Fails unless the newest message is the expected function; otherwise returns that
        // message's params object.
        assertEquals(function, last.getString("function"));
        return last.getJSONObject("params");
    }

    @Test
    public void startExtractsResourcesInitsTheSdkAndEntersTheGame() throws Exception {
        TDMainActivity game = launch();
        // The resources are copied from assets/res, so a packaged res/data.txt must appear under
        // the external files folder.
        assertTrue(new File(game.getExternalFilesDir(null), "res/data.txt").isFile());
        // Exactly one start line and no event: entering the game sends nothing to the engine by
        // itself.
        assertEquals(List.of("start SDK_HW_QUICKSDK"), log("TQNative"));
        assertTrue(log("QuickSDK").contains("init 33258775336083429516430759282686"));
        // Engine messages only arrive once the game has put its own handler into EventFromCPP.
        assertSame(TDMainActivity.mHandler, EventFromCPP.mHandler);
        assertSame(game, WebManage.mcontext);
    }

    @Test
    public void startWithoutStorageTellsThePlayerAndStopsThere() throws Exception {
        launch(MEDIA_REMOVED, PERMISSIONS);
        // With storage removed, checkSDCardStatus's toast shows, and neither the engine nor the
        // SDK's onCreate is reached.
        assertEquals("SD卡不可用", ShadowToast.getTextOfLatestToast());
        assertTrue(log("TQNative").isEmpty());
        assertFalse(log("QuickSDK").contains("onCreate"));
    }

    @Test
    public void permissionAnswerInitsTheSdkWhenGrantedAndExitsWhenDenied() throws Exception {
        // With no permissions granted, the game requests them with request code 1 and holds back
        // SDK init.
        TDMainActivity game = launch(MEDIA_MOUNTED);
        assertEquals(1, shadowOf(game).getLastRequestedPermission().requestCode);
        assertTrue(sdkCalls("init").isEmpty());

        // Granting both lets init succeed; the login that follows proves it by producing
        // onLoginSuccess.
        game.onRequestPermissionsResult(1, PERMISSIONS, new int[] {PERMISSION_GRANTED, PERMISSION_GRANTED});
        engine("HWQuickSDK::login", "{}");
        lastSentToEngine("HWQuickSDK::onLoginSuccess");

        // Any denied result leads to an exit, which the security manager turns into a
        // SecurityException. isFinishing is already true at that point, so finish runs before the
        // exit.
        assertThrows(SecurityException.class, () -> game.onRequestPermissionsResult(1, PERMISSIONS,
                new int[] {PERMISSION_DENIED, PERMISSION_GRANTED}));
        assertTrue(game.isFinishing());
    }

    @Test
    public void failedSdkInitRunsInitAgainAndLoginWaitsForIt() throws Exception {
        TDMainActivity game = launch();
        // A failed init makes the game call init again; that retry succeeds here, so two init
        // calls are logged.
        ChannelScreens.init().onFailed("busy", "");
        assertEquals(2, sdkCalls("init").size());

        // With the permissions now revoked, the retry after the next failure requests them again
        // instead of calling init. Login and logout played in the meantime send nothing to the
        // engine.
        shadowOf(game.getApplication()).denyPermissions(PERMISSIONS);
        ChannelScreens.init().onFailed("busy", "");
        assertEquals(1, shadowOf(game).getLastRequestedPermission().requestCode);
        engine("HWQuickSDK::login", "{}");
        engine("HWQuickSDK::logout", "{}");
        assertTrue(sentToEngine().isEmpty());

        // After the grant, init succeeds and the waiting login runs exactly once.
        game.onRequestPermissionsResult(1, PERMISSIONS, new int[] {PERMISSION_GRANTED, PERMISSION_GRANTED});
        assertEquals(1, sdkCalls("login").size());
        lastSentToEngine("HWQuickSDK::onLoginSuccess");
    }

    @Test
    public void engineMessagesReachTheirHandlerAndBadOnesAreDropped() throws Exception {
        launch();
        // A class the game does not handle falls through to HandleMsgFromCPP's log line.
        engine("Other::hello", "{}");
        assertEquals(List.of("not handled: Other Other::hello {}"), log("TQFramework"));

        // Text that is not JSON is logged by EventFromCPP and never reaches the handler.
        EventFromCPP.onEvent("HWQuickSDK::login");
        assertEquals(List.of("not JSON, dropped: HWQuickSDK::login"), log("EventFromCPP"));

        // With no handler set, engine messages vanish and nothing is sent back; the next launch
        // installs a handler again.
        EventFromCPP.mHandler = null;
        engine("HWQuickSDK::login", "{}");
        assertTrue(sentToEngine().isEmpty());
    }

    @Test
    public void loginSendsTheSignedInUserToTheEngineAndAFailureItsReason() throws Exception {
        launch();
        // params null is not an object, so this login sends nothing to the engine.
        engine("HWQuickSDK::login", "null");
        assertTrue(sentToEngine().isEmpty());

        engine("HWQuickSDK::login", "{}");
        JSONObject user = lastSentToEngine("HWQuickSDK::onLoginSuccess");
        // Exactly three members: channelUserId, userToken, and channelLabel, which carries the
        // channel type as text.
        assertEquals(3, user.length());
        assertTrue(user.getString("channelUserId").startsWith("guest"));
        assertFalse(user.getString("userToken").isEmpty());
        assertEquals("9999", user.getString("channelLabel"));

        // The failure reason is msg and trace joined: "denied" plus " #1" gives "denied #1", with
        // an empty customParams.
        ChannelScreens.login().onFailed("denied", " #1");
        JSONObject failure = lastSentToEngine("HWQuickSDK::onLoginFailed");
        assertEquals("denied #1", failure.getString("reason"));
        assertEquals("", failure.getString("customParams"));
    }

    @Test
    public void logoutIsSentToTheEngine() throws Exception {
        launch();
        engine("HWQuickSDK::logout", "{}");
        // Logout reaches the engine with an empty customParams.
        assertEquals("", lastSentToEngine("HWQuickSDK::onLogout").getString("customParams"));
    }

    @Test
    public void accountSwitchIsALogoutThenALogin() throws Exception {
        launch();
        // A switch yields two events in order: onLogout, then onLoginSuccess with the new user's
        // id.
        ChannelScreens.switchAccount().onSuccess(new UserInfo("u2", "t2"));
        List<JSONObject> sent = sentToEngine();
        assertEquals(2, sent.size());
        assertEquals("HWQuickSDK::onLogout", sent.get(0).getString("function"));
        assertEquals("u2", lastSentToEngine("HWQuickSDK::onLoginSuccess").getString("channelUserId"));
    }

    @Test
    public void payOrdersAMonthCardOrDiamondsAndReportsTheAnswer() throws Exception {
        launch();
        // Count 0 orders one 月卡 at the role's total of 30, so the amount is 30.0 and the goods id
        // is p1; cpOrderID starts with hw_quick.
        engine("HWQuickSDK::pay", String.format(ROLE, "", 0));
        String order = lastSdkCall("pay");
        assertTrue(order, order.startsWith("pay {cpOrderID=hw_quick"));
        assertTrue(order, order.contains("goodsName=月卡, count=1, amount=30.0, goodsID=p1"));
        assertTrue(order, order.contains("gameRoleID=r1"));
        // The payment failure is shown to the player as a toast and is not forwarded to the
        // engine.
        assertEquals("stand-in channel: not paid", ShadowToast.getTextOfLatestToast());
        assertTrue(sentToEngine().isEmpty());

        engine("HWQuickSDK::pay", String.format(ROLE, "", 60));
        assertTrue(lastSdkCall("pay").contains("goodsName=钻石, count=60,"));

        ChannelScreens.pay().onSuccess("sdk-1", "hw_quick1", "");
        // On success the SDK's order id is sent to the engine as reason.
        assertEquals("sdk-1", lastSentToEngine("HWQuickSDK::onPaySuccess").getString("reason"));
    }

    @Test
    public void roleReportsReachTheSdkWithTheCreateFlagOnlyForCreateRole() throws Exception {
        launch();
        // A loginRole trackEvent reports the role fields in this order, with create=false.
        engine("GameEventAdapter::trackEvent", String.format(ROLE, "loginRole", 0));
        String report = lastSdkCall("setGameRoleInfo");
        assertTrue(report, report.startsWith("setGameRoleInfo {serverID=s1, serverName=S1, gameRoleName=n1, "
                + "gameRoleID=r1, gameUserLevel=5, vipLevel=2, "));
        assertTrue(report, report.contains("roleCreateTime=1700000000") && report.endsWith("create=false"));

        engine("GameEventAdapter::trackEvent", String.format(ROLE, "createRole", 0));
        // Only createRole sets the create flag.
        assertTrue(lastSdkCall("setGameRoleInfo").endsWith("create=true"));

        // Other event names, such as logout, report nothing, so the count stays at 2.
        engine("GameEventAdapter::trackEvent", String.format(ROLE, "logout", 0));
        assertEquals(2, sdkCalls("setGameRoleInfo").size());
    }

    @Test
    public void lifecycleReachesTheSdkOnceInitSucceeded() throws Exception {
        TDMainActivity game = launch(MEDIA_MOUNTED);
        // The log is cleared so that only the lifecycle calls below are compared.
        ShadowLog.clear();
        controller.pause().stop().restart().resume();
        // Before init succeeds, only onStart from this pause, stop, restart and resume cycle
        // reaches the SDK.
        assertEquals(List.of("onStart"), log("QuickSDK"));

        game.onRequestPermissionsResult(1, PERMISSIONS, new int[] {PERMISSION_GRANTED, PERMISSION_GRANTED});
        ShadowLog.clear();
        controller.pause().stop().restart().resume().newIntent(new Intent());
        game.onActivityResult(7, Activity.RESULT_OK, null);
        controller.pause().stop().destroy();
        // After init, each callback is forwarded once and in order; onActivityResult carries its
        // request and result codes, RESULT_OK being -1.
        assertEquals(List.of("onPause", "onStop", "onRestart", "onStart", "onResume", "onNewIntent",
                "onActivityResult 7 -1", "onPause", "onStop", "onDestroy"), log("QuickSDK"));
    }

    @Test
    public void backRunsTheSdkExitFlowThatEndsTheGame() throws Exception {
        TDMainActivity game = launch();
        // Back runs the SDK exit flow, whose success calls finish and then an exit that the
        // security manager turns into an exception.
        assertThrows(SecurityException.class, game::onBackPressed);
        assertTrue(game.isFinishing());
    }

    @Test
    public void engineExitFinishesTheGame() throws Exception {
        TDMainActivity game = launch();
        // onExit only finishes the activity with no process exit, so no exception is expected.
        game.onExit();
        assertTrue(game.isFinishing());
    }
}
