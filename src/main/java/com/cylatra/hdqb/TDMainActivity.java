/*
 * Android activity that connects the native C++ game layer with the QuickSDK channel SDK for
 * login, logout, payment, role reporting and exit. onCreate starts SDK initialisation and
 * publishes a SafeHandler through EventFromCPP's static field; handleMessage unpacks JSON requests
 * and routes them by class name to game-event reporting, SDK actions or the superclass. SDK
 * results arrive in the notifiers registered by initQkNotifiers and go back to C++ as strings
 * built with EventSender. bIsSDKInitSuccess gates login, logout and most lifecycle forwarding,
 * mSDKLoginBeforeInit holds a login requested too early, and the role fields keep the last
 * reported role.
 */
package com.cylatra.hdqb;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.TQFramework.TQFrameworkActivity;
import com.quicksdk.Extend;
import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;
import com.utils.EventFromCPP;
import com.utils.EventSender;
import com.utils.SafeHandler;
import com.utils.WebManage;

import java.util.UUID;

import org.json.JSONObject;

/**
 * Handler.Callback is implemented so that handleMessage receives the messages carrying C++
 * requests.
 */
public class TDMainActivity extends TQFrameworkActivity implements Handler.Callback {

    /**
     *  统一消息处理入口
     */

    public static Handler mHandler = null;
    /**
     * Set to true only in InitNotifier.onSuccess. Until then login is deferred, logout is dropped,
     * and every lifecycle forward except onStart is skipped.
     */
    private boolean bIsSDKInitSuccess = false;

    /**
     * These role fields are overwritten by each submitExtraData call with non-null params, so a
     * call with null params reports the previous role again.
     */
    private String  roleId    			  ="";//角色ID
    private String  roleName      		  ="";//角色名称
    private String  serverName    	     ="";//服务器名
    private String  serverId      		  ="";//服务器ID
    private String  roleLevel     	     ="";//角色等级
    private String  roleCreateTime     ="";//角色创建时间
    private String  vipLv     	  		  ="";//VIP等级

    /**
     * Guarded by the activity's monitor. doSDKLogin is synchronized and InitNotifier.onSuccess
     * locks TDMainActivity.this, so a login request cannot slip between checking the flag and
     * replaying it.
     */
    private boolean mSDKLoginBeforeInit = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SDK init, the web context and the message handler are set up only when checkSDCardStatus
        // returns true and ExtractRes returns false; otherwise none of them is created here.
        if (checkSDCardStatus()) {
            if (!ExtractRes()) {
            	initSDK();
        		EnterGame();

                WebManage.mcontext = this ;
                // 初始化Handler
                mHandler = new SafeHandler(this);
                // The handler is shared through EventFromCPP's static field, which is the route
                // C++ requests take into this activity.
                EventFromCPP.mHandler = mHandler;
            }
        }
    }


    @Override
    protected void onSetSDK() {
        useSDK("SDK_HW_QUICKSDK");
    }
/**
 * *****************************************************************************************************************************************************************************************************************************************************************************************************************
 * 以下是处理来自封包和SDK的消息
 * */
    @Override
    public boolean handleMessage(Message msg) {
        // Only what 2000 is processed, and msg.obj must then be a JSONObject or the cast throws.
        // Any other what is ignored but still returns true.
        switch (msg.what) {
            case 2000:
                HandleCPPMsg((JSONObject) msg.obj);
                break;
        }
        return true;
    }

    /**
     *  处理来自c++的消息
     */
    public void HandleCPPMsg(JSONObject jObj) {
        if (jObj != null) {
            // optString yields "" for a missing key, so the switch below cannot hit a null.
            // optJSONObject yields null for a missing or non-object value, and the handlers then
            // do nothing. Example: {class:"HWQuickSDK", function:"HWQuickSDK::pay", params:{...}}
            // reaches doSDKPay.
            String cls = jObj.optString(EventFromCPP.KEY_CLASS);
            String func = jObj.optString(EventFromCPP.KEY_FUNCTION);
            JSONObject params = jObj.optJSONObject(EventFromCPP.KEY_PARAMS);
            // Only the two listed class names are handled here; every other class falls through to
            // the superclass's HandleMsgFromCPP.
            switch (cls) {
                case "GameEventAdapter":
                    handleGameEventMessage(func, params);
                    return ;
                case "HWQuickSDK":
                    handleSDKMessage(func, params);
                    return ;
            }
            // 调用父类上的方法
            HandleMsgFromCPP(cls, func, params);
        }
    }

    @Override
    protected void handleSDKMessage(String func, JSONObject params) {
        // sdk处理入口
        if (params != null) {
            // Function names are matched in full, including the "HWQuickSDK::" prefix. With null
            // params nothing runs, login included.
            if (func.equals("HWQuickSDK::login")) {
                doSDKLogin(params);
            } else if (func.equals("HWQuickSDK::logout")) {
                doSDKLogout(params);
            } else if (func.equals("HWQuickSDK::pay")) {
                doSDKPay(params);
            } else if (func.equals("HWQuickSDK::setExtData")) {

            } else if (func.equals("HWQuickSDK::setData")) {

            }
        }
    }

    private void handleGameEventMessage(String func, JSONObject params) {
        if (params != null) {
            switch (func) {
                // trackEvent is the only game-event function acted on; other names are ignored.
                case "GameEventAdapter::trackEvent":
                    trackGameEvent(params);
                    break;
            }
        }
    }

    private void trackGameEvent(JSONObject params) {
        String eventName = params.optString("event");
        if (eventName != null && eventName != "") {
            // loginRole and levelUp report with the create-role flag false, createRole reports
            // with it true, and any other event name is not reported.
            switch (eventName) {
                case "loginRole":
                    // 角色登录数据上报
                    submitExtraData(false,params);
                    break;
                case "levelUp":
                    submitExtraData(false,params);
                    break;
                case "createRole":
                    submitExtraData(true,params);
                    break;
            }
        }
    }



    /*
   * ------------SDK对接接口----------------
   */
    private void initSDK() {
        //全屏横屏设置
        QuickSDK.getInstance().setIsLandScape(true);
        try {
            // SDK init runs only if both permissions are already granted. Otherwise they are
            // requested with request code 1, and onRequestPermissionsResult performs the init.
            if (ContextCompat.checkSelfPermission(TDMainActivity.this, Manifest.permission.READ_PHONE_STATE)==PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(TDMainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED){
                initQkNotifiers();
                Sdk.getInstance().init(this, "33258775336083429516430759282686", "01298951");
            }
            else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
            }
        }catch (Exception e){
            // If the permission check throws, the code falls back to the same permission request.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
        }

        // Sdk.onCreate is called on every path, even while init waits for the permission result.
        Sdk.getInstance().onCreate(this);
    }

    /**
     * Notifiers are registered before each Sdk.init call so the init, login and other callbacks
     * have listeners when the SDK reports back.
     */
    private void initQkNotifiers(){
        //初始化回调，必须写

        QuickSDK.getInstance().setInitNotifier(new InitNotifier() {
            /**
             * sdk初始化成功时回调该方法
             */
            public void onSuccess() {

                // Locks the same monitor as the synchronized doSDKLogin, so a pending login is
                // seen and replayed exactly once.
                synchronized (TDMainActivity.this)
                {
                    bIsSDKInitSuccess = true;
                    if (mSDKLoginBeforeInit)
                    {
                        mSDKLoginBeforeInit = false;
                        // A null argument is enough here, because doSDKLogin does not read its
                        // params.
                        doSDKLogin(null);
                    }
                }
            }
            /**
             * sdk初始化未成功时回调该方法
             * @param msg 初始化失败的信息
             * @param trace
             */
            public void onFailed(String msg, String trace) {
                // After a failure the flag is reset and initSDK runs again, which re-checks
                // permissions and either inits again or requests permissions.
                bIsSDKInitSuccess = false;
                initSDK();
            }
        }).setLoginNotifier(new LoginNotifier() {

            @Override
            public void onSuccess(UserInfo userInfo) {
                // 登录成功，从userInfo中获取token等信息并传给游戏服务器进行验证
                if (userInfo!=null)
                {
                    // The channel type is sent as a decimal string, so a type of 9 becomes
                    // channelLabel "9".
                    onSDKLoginSuccess(userInfo.getUID(), userInfo.getToken(), String.format("%d",Extend.getInstance().getChannelType()));
                }
            }

            @Override
            public void onFailed(String msg, String trace) {
                // 登录失败
                onSDKLoginFailed(""+msg+trace);
            }

            @Override
            public void onCancel() {
                // 登录取消
            }

        }).setLogoutNotifier(new LogoutNotifier() {

            @Override
            public void onSuccess() {
                // 注销成功
                onSDKLogoutSuccess("登出回调");
            }

            @Override
            public void onFailed(String msg, String trace) {
                // 注销失败
            }
        }).setSwitchAccountNotifier(new SwitchAccountNotifier() {

            @Override
            public void onSuccess(UserInfo userInfo) {
                // 切换账号成功
                if (userInfo!=null)
                {
                    // A switch of account is reported to C++ as a logout followed by a login with
                    // the new user, in that order.
                    onSDKLogoutSuccess("登出回调");
                    onSDKLoginSuccess(userInfo.getUID(), userInfo.getToken(), String.format("%d",Extend.getInstance().getChannelType()));
                }
            }

            @Override
            public void onFailed(String msg, String trace) {
                // 切换账号失败
            }

            @Override
            public void onCancel() {
                // 切换账号取消回调
            }

        }).setPayNotifier(new PayNotifier() {

            @Override
            public void onSuccess(String sdkOrderID, String cpOrderID,
                                  String extrasParams) {
                // 支付成功
                onSDKPaySuccess(sdkOrderID);
            }

            @Override
            public void onFailed(String cpOrderID, String msg, String trace) {
                // 支付失败
                showToast(msg);
            }

            @Override
            public void onCancel(String cpOrderID) {
                // 支付取消
            }

        }).setExitNotifier(new ExitNotifier() {

            @Override
            public void onSuccess() {
                // 退出成功
                finish();
                // The activity is finished and then the process is terminated, so nothing runs
                // after this.
                System.exit(0);
            }

            @Override
            public void onFailed(String msg, String trace) {
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The result is judged only by grantResults[0], the READ_PHONE_STATE entry, and the
        // request code is not checked. An empty result array, as after a cancelled dialog, exits
        // the app.
        if (grantResults.length > 0 && grantResults[0] ==PackageManager.PERMISSION_GRANTED){
            initQkNotifiers();
            Sdk.getInstance().init(this, "33258775336083429516430759282686", "01298951");
        }
        else {
            finish();
            System.exit(0);
        }
    }

    /**
     * 调用封包，登录成功
     */
    protected void onSDKLoginSuccess(String uid, String token, String channelLabel) {
        // The payload is comma-joined key/value pairs in the order userToken, channelUserId,
        // channelLabel, wrapped by formatMsg under the function name C++ expects.
        String Params = String.format(
                "%s,%s,%s",
                EventSender.formatKeyVal("userToken", token),
                EventSender.formatKeyVal("channelUserId", uid),
                EventSender.formatKeyVal("channelLabel", channelLabel));
        String val = EventSender.formatMsg("HWQuickSDK::onLoginSuccess", Params);
        mEventSender.sendEventToCPP(val);
    }
    /**
     * 调用封包，登录失败
     */
    protected void onSDKLoginFailed(String msg) {
        // String.valueOf turns a null msg into "null"; customParams is always empty.
        String Params = String.format("%s,%s",
                EventSender.formatKeyVal("reason", String.valueOf(msg)),
                EventSender.formatKeyVal("customParams", ""));
        String val = EventSender.formatMsg("HWQuickSDK::onLoginFailed", Params);
        mEventSender.sendEventToCPP(val);
    }
    /**
     * 调用封包，登出成功
     */
    protected void onSDKLogoutSuccess(String msg) {
        // The payload carries only an empty customParams; the msg argument does not appear in it.
        String Params = EventSender.formatKeyVal("customParams", "");
        String val = EventSender.formatMsg("HWQuickSDK::onLogout", Params);
        mEventSender.sendEventToCPP(val);
    }
    /**
     * 调用封包，充值成功
     */
    protected void onSDKPaySuccess(String msg) {
        // The SDK order id passed as msg is sent under the "reason" key.
        String Params = String.format("%s,%s",
                EventSender.formatKeyVal("reason", String.valueOf(msg)),
                EventSender.formatKeyVal("customParams", ""));
        String val = EventSender.formatMsg("HWQuickSDK::onPaySuccess", Params);
        mEventSender.sendEventToCPP(val);
    }

    /**
     * Repeated calls before init only set the same flag, so at most one deferred login is replayed
     * once init succeeds.
     */
    private synchronized void doSDKLogin(JSONObject params) {
        // A login before the SDK has finished init is kept; InitNotifier.onSuccess starts it.
        if (bIsSDKInitSuccess) {
            // SDK登录接口
            User.getInstance().login(this);
        } else {
            mSDKLoginBeforeInit = true;
        }
    }

    private void doSDKLogout(JSONObject params) {
        // A logout requested before init is dropped rather than deferred.
        if (bIsSDKInitSuccess) {
            User.getInstance().logout(this);
        }
    }

    /**
     * params is non-null here because handleSDKMessage checks it. Missing string keys become "",
     * and a missing "total" makes optDouble return NaN.
     */
    private void doSDKPay(JSONObject params) {

        String roleId = params.optString("roleId");
        String roleName = params.optString("roleName");
        String roleLevel = params.optString("roleLevel");
        String vipLv = params.optString("vipLv");
        String serverId = params.optString("serverId");
        String serverName = params.optString("serverName");
        String callbackInfo = params.optString("callBackInfo");
        String productId = params.optString("productId");
        double price = params.optDouble("total");
        // A count of 0, or a missing count, selects the monthly card branch below.
        int diamondsCount = params.optInt("count", 0);

        GameRoleInfo gInfo = new GameRoleInfo();
        gInfo.setServerID(serverId);
        gInfo.setServerName(serverName);
        gInfo.setGameRoleName(roleName);
        //角色Id
        gInfo.setGameRoleID(roleId);
        //角色等级
        gInfo.setGameUserLevel(roleLevel);
        //vip等级
        gInfo.setVipLevel(vipLv);
        //当前用户拥有的货币数额
        gInfo.setGameBalance("0");
        //用户所属帮派
        gInfo.setPartyName("");

        OrderInfo orderInfo = new OrderInfo();
        //cp的订单号
        orderInfo.setCpOrderID( "hw_quick" + UUID.randomUUID().toString().replace("-", ""));
        //商品名称
        orderInfo.setGoodsName(diamondsCount == 0 ? "月卡" : "钻石");
        //商品数量，月卡按1件计
        orderInfo.setCount(diamondsCount == 0 ? 1 : diamondsCount);
        //总金额
        orderInfo.setAmount(price);
        //商品id
        orderInfo.setGoodsID(productId);
        //透传参数
        orderInfo.setExtrasParams(callbackInfo);
        /**
         * SDK充值接口
         */

        Payment.getInstance().pay(this, orderInfo, gInfo);
    }


    /**
     * Missing keys are stored as "" because optString is used.
     */
    private void submitExtraData(boolean bIsCreateRole,JSONObject params)  {
        if (params != null) {
            roleId = params.optString("roleId");
            roleName = params.optString("roleName");
            serverName = params.optString("serverName");
            serverId = params.optString("serverId");
            roleLevel = params.optString("roleLevel");
            roleCreateTime = params.optString("roleCreateTime");
            vipLv = params.optString("vipLv");
        }

        // Fields the game does not send, such as balance, party, gender, power and profession, are
        // filled with fixed constants.
        GameRoleInfo gInfo = new GameRoleInfo();
        //区服Id
        gInfo.setServerID(serverId);
        //区服名称
        gInfo.setServerName(serverName);
        //角色名称
        gInfo.setGameRoleName(roleName);
        //角色id
        gInfo.setGameRoleID(roleId);
        //角色等级
        gInfo.setGameUserLevel(roleLevel);
        //vip等级
        gInfo.setVipLevel(vipLv);
        //当前用户拥有的货币数额
        gInfo.setGameBalance("0");
        //角色等级
        gInfo.setGameUserLevel(roleLevel);
        //用户所属帮派
        gInfo.setPartyName("无");
        //角色的创角时间
        gInfo.setRoleCreateTime(roleCreateTime);
        //帮派ID/联盟Id等
        gInfo.setPartyId("0");
        //角色性别
        gInfo.setGameRoleGender("男");
        //角色拥有的战斗力
        gInfo.setGameRolePower("0");
        //帮派地位/联盟地位等
        gInfo.setPartyRoleId("0");
        //帮派地位名字/联盟职位等
        gInfo.setPartyRoleName("无");
        //职业ID
        gInfo.setProfessionId("0");
        //职业名称
        gInfo.setProfession("无");
        //和其他玩家的关系
        gInfo.setFriendlist("无");
        /**
         * 上报角色信息给SDK
         */
        User.getInstance().setGameRoleInfo(this, gInfo, bIsCreateRole);
    }
/**
 * *****************************************************************************************************************************************************************************************************************************************************************************************************************
 * 以下是android系统回调
 * */

    @Override
    public void onExit() {
        super.onExit();
    }

    @Override
    public void onBackPressed() {
        // When the SDK shows its own exit dialog, exit goes through Sdk.exit, and
        // ExitNotifier.onSuccess then finishes the activity and ends the process.
        if (QuickSDK.getInstance().isShowExitDialog()){
            Sdk.getInstance().exit(this);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart is forwarded with no init check, unlike the other lifecycle callbacks below.
        Sdk.getInstance().onStart(this);

    }
    @Override
    public void onRestart() {
        super.onRestart();
        // Until init succeeds, lifecycle events are not passed to the SDK; an onRestart before
        // init, for example, never reaches it.
        if (bIsSDKInitSuccess) {
            Sdk.getInstance().onRestart(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bIsSDKInitSuccess) {
            Sdk.getInstance().onResume(this);
        }

    };

    @Override
    public void onStop() {
        super.onStop();
        if (bIsSDKInitSuccess) {
            Sdk.getInstance().onStop(this);
        }
    }


    @Override
    public void onDestroy() {
        // The superclass is destroyed first; the SDK's onDestroy is called only if init has
        // succeeded.
        super.onDestroy();
        if (bIsSDKInitSuccess) {
            Sdk.getInstance().onDestroy(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (bIsSDKInitSuccess) {
            Sdk.getInstance().onPause(this);
        }
    }

    @Override
    public void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        if (bIsSDKInitSuccess) {
            // New intents and activity results are passed to the SDK only after init has
            // succeeded, so any that arrive earlier are not forwarded.
            Sdk.getInstance().onNewIntent(newIntent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (bIsSDKInitSuccess) {
            Sdk.getInstance().onActivityResult( this , requestCode, resultCode, intent);
        }
    }

    private void showToast(String des) {
        // Used for payment failure messages, shown with LENGTH_LONG.
        Toast.makeText(this, des, Toast.LENGTH_LONG).show();
    }
}
