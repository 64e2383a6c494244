/*
 * Declares the platform-SDK operations the game calls (initialization, login, payment, user info,
 * notifications, lifecycle forwarding and assorted hooks), together with integer status codes for
 * login and payment. Every method here has an empty body or returns a fixed value. An instance of
 * this class therefore acts as an SDK that does nothing, and a subclass can override just the
 * calls a given platform supports.
 */
package com.obvifen.x3dgame.lib;

import android.app.Activity;
import android.content.Intent;

public class IQdSDKAbstract {

    // 支付的状态返回
    protected static final int PAY_STATE_PENDING = 3; // 不知道是否成功
    protected static final int PAY_STATE_SUCCESS = 1; // 支付成功
    protected static final int PAY_STATE_DOING_PAY = 2; // 支付中

    // 登陆的状态返回
    protected static final int LOGIN_STATE_PENDING = 3; // 不知道是否成功
    protected static final int LOGIN_STATE_SUCCESS = 1; // 登录成功
    protected static final int LOGIN_STATE_DOING_LOGIN = 2; // 登陆中
    protected static final int LOGIN_STATE_NOT_LOGIN = 0; // 尚未登录
    protected static final int LOGIN_STATE_UNKNOWN = -2; // 未知
    protected static final int LOGIN_STATE_NOT_INIT = -3; // 尚未初始化
    protected static final int LOGIN_STATE_ERROR = -1; // 登录失败，详细情况可以调用getError查看

    // 登陆按钮的位置
    protected static final int LOGIN_BUTTON_LEFT = 1; // 登录按钮在弹框左侧
    protected static final int LOGIN_BUTTON_RIGHT = 2; // 登录按钮在弹框右侧
    /**
     * Payment errors run from -1 downward, so any value below zero is a failure and the positive
     * values are the pay states above.
     */
    protected static final int PAY_ERROR = -1;
    protected static final int PAY_ERROR_UNKNOWN = -2; // 未知错误
    protected static final int PAY_ERROR_NOT_INIT = -3; // 尚未初始化
    protected static final int PAY_ERROR_NOT_LOGIN = -4; // 尚未登录
    protected static final int PAY_ERROR_NO_ROLE = -5; // 无角色信息
    protected static final int PAY_ERROR_PLATFORM_ERROR = -6; // 平台错误，详情可以去请求getError
    protected static final int PAY_ERROR_ORDER_ERROR = -7; // 下单错误
    protected static final int PAY_ERROR_GAME_ERROR = -8; // 游戏状态异常

    // qd_get 方法
    public String _QdgetPlatformAppId() {
        return null;
    }

    // qd_get 方法
    public int _QdgetLoginState(String ext) {
        // The default reports 0, which equals LOGIN_STATE_NOT_LOGIN.
        return 0;
    }

    // qd_get 方法
    public String _QdgetError(String key) { return null; }

    // qd_get 方法
    public String _QdgetChannelId() {
        return null;
    }

    // qd_do 方法
    public void _Qdinit(Activity activity) {
    }

    // qd_do 方法
    public void _Qdlogin(String username, String passwd, String ext, Object objext) { }

    // qd_do 方法
    public void _Qdlogout(String ext) {
    }

    // qd_do 方法
    public void _QddoSdkQuit(Runnable quitRunnable) {
    }

    // qd_do 方法
    public boolean _QdisSdkQuit() {
        return false;
    }

    // qd_do 方法
    public void _Qdexit() {
    }

    // qd_do 方法
    public void _QdopenPay(int chargeId, int amount, int price, int pid, int sid, int rid, String platformUserId,
                           String platformUserName, String serverName, String moneyName, float exchange, String roleName, String extra, String ext1,
                           String ext2, String ext3) { }

    // qd_do 方法
    public void _QdsetUserInfo(int pid, int serverId, int roleId, String platformUserId, String platformUserName, String serverName,
                               String roleName, int roleLevel, String ext) { }

    // qd_do 方法
    public void _QdopenUserPanel() {
    }

    // qd_do 方法
    public void _QdopenLogin() {
    }

    // qd_do 方法
    public void _QdopenYYBLogin(int loginType) {}

    public void _QdshowDialog(String title, String content) {}


    //拉取首次登录信息
    public void _QdFirstLaunch() {};

    /**
     * Defaults here are string literals, not booleans: "true" for this check, the push-open check
     * and the VIP center, and "false" for the new-push query.
     */
    public String _QdCheckNotification() {
        return "true";
    }

    //拉起设置通知权限页
    public void _QdOpenNotification() {};

    //拉取推送开关状态
    public String _QdIsCheckPushOpen() {
        return "true";
    };

    //拉取推送开关信息（开启/关闭）
    public String _QdIsCheckPushNew() {
        return "false";
    };

    public void _QdOfficialAccount() {
    }
    //上报首次购买信息
    public void _QdFirstRecharge(String json) {}
    //获取防沉迷信息
    public String _QdGetAntiAddiction() {
        // Returns an empty string rather than null, unlike the string getters above, so callers
        // can read it without a null check.
        return "";
    }
    //Sdk调用发送功能
    public void _QdSendStatistic(String eventID, String paramsJsonStr){
    }

    // 系统生命周期回调
    public void _QdonNewIntent(Intent intent) {}
    /**
     * Lifecycle and activity-result hooks default to no-ops, so forwarding them has no effect for
     * a platform that does not override them.
     */
    public void _QdonActivityResult(int request, int reslut, Intent data) {}
    public void _QdonStart() {}
    public void _QdonResume() {}
    public void _QdonPause() {}
    public void _QdonStop() {}
    public void _QdonDestory() {}
    public void _QdonRestart() {}

    // QDSDK额外处理通用接口
    public void _QdCallSdkFuncFromLua(int funcId, String callback, int param) {}

    // 调用vip中心
    public String _callvipcenter() {
        return "true";
    }

    //关联已有帐号
    public void _QdAssociateAccount() {};

    //查询是否绑定过
    public void _QdLogoutOrBind() {};

    //播放动画
    public void _QdplayAnimation() {};

    public void _QdOpenGuideWebview(String url) {}

    //提前登录
    public void _QdpreOpenLogin() {};

    public void _QdQQVPlus() {};

    public void _QdShowVipDialog(String message) {}
};
