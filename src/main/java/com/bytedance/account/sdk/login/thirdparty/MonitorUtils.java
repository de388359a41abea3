/*
 * Builds analytics events for the login, bind-mobile and change-mobile flows as JSON objects and
 * hands them to the monitor that LoginManager's context provider supplies. Each public reporter
 * fills its own fields, then passes the object to one of three private dispatchers (login, bind,
 * change-mobile). The dispatcher adds entry fields from the matching flow task in
 * LoginFlowManager, tags "params_for_special", logs the payload and calls onEvent. sendSms reads
 * its entry fields from the task passed in and sends directly. Events are dropped when no monitor
 * is set; a JSON error while filling fields is only logged, and the partial object is still sent.
 */
package com.bytedance.account.sdk.login.thirdparty;

import android.content.Context;
import android.text.TextUtils;

import java.util.Map;

import org.json.JSONObject;

import com.bytedance.account.sdk.login.LoginManager;
import com.bytedance.account.sdk.login.flow.LoginFlowManager;
import com.bytedance.account.sdk.login.flow.task.FlowTask;
import com.bytedance.account.sdk.login.model.AuthRequest;
import com.bytedance.account.sdk.login.model.BaseRequest;
import com.bytedance.sdk.account.impl.AccountApiProvider;
import com.bytedance.sdk.account.model.AccountDataPack;
import com.bytedance.sdk.account.monitor.IMonitor;
import com.ss.android.account.model.PlatformEntry;

/**
 * Holds no state; every method is static and reads the monitor and flow tasks afresh on each call,
 * so events follow whichever flow task LoginFlowManager holds at that moment.
 */
public class MonitorUtils {
    /**
     * Shared last step for the uc_login_* events. enter_from and enter_method are set from the
     * current login config only when the caller has not put them, so explicit values from
     * loginResult win. For example, loginResult("feed", null, ...) keeps enter_from "feed" and
     * takes enter_method from config.scene. login_panel_type and login_session are always
     * overwritten from the config.
     */
    private static void onLoginEvent(String event, JSONObject params) {
        if (params == null) {
            AccountLogger.info("MonitorUtils", "onLoginEvent, params == null");
            return;
        }

        IMonitor monitor = LoginManager.getInstance().contextProvider.getMonitor();
        if (monitor == null) {
            AccountLogger.info("MonitorUtils", "onLoginEvent, IMonitor == null");
            return;
        }

        try {
            // If getLoginTask() returns null, the NullPointerException is caught below. The puts
            // after it are then skipped, so the event goes out without entry fields or
            // params_for_special.
            AuthRequest config = LoginFlowManager.getInstance().getLoginTask().config;
            if (config != null) {
                if (!params.has("enter_from")) {
                    params.put("enter_from", config.source);
                }
                if (!params.has("enter_method")) {
                    params.put("enter_method", config.scene);
                }
                params.put("login_panel_type", config.screenMode);
                params.put("login_session", config.requestId);
            }
            params.put("params_for_special", "uc_login");
            AccountLogger.error("MonitorUtils", "event: " + event + ", params: " + params.toString());
        } catch (Exception e) {
            AccountLogger.info("MonitorUtils", "onLoginEvent:" + e.getMessage());
        }

        // Reached even after the catch above, so a payload that is missing the dispatcher's fields
        // is still reported rather than dropped.
        monitor.onEvent(event, params);
    }

    /**
     * 上报 uc_login_notify 事件
     *
     * @param loginSuggestMethod 推荐的登录方式
     * @param carrier            运营商
     */
    public static void loginNotify(String loginSuggestMethod, String carrier) {
        // With org.json, putting a null value removes the key, so a null carrier or suggest method
        // leaves that field out of the event entirely.
        JSONObject event = new JSONObject();
        try {
            event.put("login_suggest_method", loginSuggestMethod);
            event.put("carrier", carrier);
        } catch (Exception e) {
            AccountLogger.info("MonitorUtils", "loginNotify:" + e.getMessage());
        }

        onLoginEvent("uc_login_notify", event);
    }

    /**
     * 上报 uc_login_submit 事件
     *
     * @param loginMethod 登录方式
     * @param carrier     运营商
     */
    public static void loginSubmit(String loginMethod, String carrier) {
        JSONObject event = new JSONObject();
        try {
            event.put("login_method", loginMethod);
            event.put("carrier", carrier);
        } catch (Exception e) {
            AccountLogger.info("MonitorUtils", "loginSubmit:" + e.getMessage());
        }

        onLoginEvent("uc_login_submit", event);
    }

    /**
     * 上报 uc_login_result 事件，入口参数取当前登录流程的配置
     *
     * @param loginMethod 登录方式
     * @param carrier     运营商
     */
    public static void loginResult(String loginMethod, String carrier, boolean success, boolean newUid, int errorCode, String failInfo) {
        // Passing null for both entry fields makes onLoginEvent fill enter_from and enter_method
        // from the current login config.
        loginResult(null, null, loginMethod, carrier, success, newUid, errorCode, failInfo);
    }

    /**
     * 上报 uc_login_result 事件
     *
     * @param enterFrom   入口，为空时取当前登录流程的配置
     * @param enterMethod 入口方式，为空时取当前登录流程的配置
     * @param loginMethod 登录方式
     * @param carrier     运营商
     */
    public static void loginResult(String enterFrom, String enterMethod, String loginMethod, String carrier, boolean success, boolean newUid, int errorCode, String failInfo) {
        JSONObject event = new JSONObject();
        try {
            // TextUtils.isEmpty treats "" like null, so an empty entry value also falls back to
            // the flow config in onLoginEvent.
            if (!TextUtils.isEmpty(enterFrom)) {
                event.put("enter_from", enterFrom);
            }
            if (!TextUtils.isEmpty(enterMethod)) {
                event.put("enter_method", enterMethod);
            }
            event.put("login_method", loginMethod);
            event.put("carrier", carrier);
            // On success, errorCode and failInfo are ignored and error_code is forced to 0.
            // new_uid is only reported on success, as 1 or 0 rather than a JSON boolean.
            if (success) {
                event.put("new_uid", newUid ? 1 : 0);
                event.put("status", "success");
                event.put("error_code", 0);
            } else {
                event.put("status", "fail");
                event.put("error_code", errorCode);
                event.put("fail_info", failInfo);
            }
        } catch (Exception e) {
            AccountLogger.info("MonitorUtils", "loginResult:" + e.getMessage());
        }

        onLoginEvent("uc_login_result", event);
    }

    /**
     * 上报 uc_login_exit 事件
     *
     * @param loginSuggestMethod 推荐的登录方式
     */
    public static void loginExit(String loginSuggestMethod) {
        JSONObject event = new JSONObject();
        try {
            event.put("login_suggest_method", loginSuggestMethod);
        } catch (Exception e) {
            AccountLogger.info("MonitorUtils", "loginExit:" + e.getMessage());
        }

        onLoginEvent("uc_login_exit", event);
    }

    /**
     * 发送验证码监控
     *
     * @param isResend   发送方式。是否重发
     * @param sendReason 发送原因
     * @param sendType   发送渠道
     * @param success    是否成功
     * @param code       失败原因
     * @param message    失败描述
     */
    public static void sendSms(FlowTask<?, ?> task, boolean isResend, int sendReason, String sendType, boolean success, int code, String message) {
        // Null task or config returns silently without logging, unlike the missing-monitor case
        // below.
        if (task == null) {
            return;
        }
        BaseRequest config = task.config;
        if (config == null) {
            return;
        }
        String enterFrom = config.source;
        String enterMethod = null;
        String loginSession = null;
        // Only an AuthRequest carries scene and requestId. For other BaseRequest types enterMethod
        // stays null, and the put below then leaves enter_method out.
        if (config instanceof AuthRequest) {
            AuthRequest authRequest = (AuthRequest) config;
            enterMethod = authRequest.scene;
            loginSession = authRequest.requestId;
        }

        IMonitor monitor = LoginManager.getInstance().contextProvider.getMonitor();
        if (monitor == null) {
            AccountLogger.info("MonitorUtils", "sendSms, IMonitor == null");
            return;
        }

        JSONObject event = new JSONObject();
        try {
            event.put("enter_from", enterFrom);
            event.put("enter_method", enterMethod);
            // login_session is skipped when empty. Unlike the login dispatcher, nothing here falls
            // back to LoginFlowManager; the passed task alone decides the entry fields.
            if (!TextUtils.isEmpty(loginSession)) {
                event.put("login_session", loginSession);
            }
            // isResend true is reported as "resend" and false as "user_click". error_code and
            // fail_info are added only on failure, so a successful send carries neither.
            event.put("send_method", isResend ? "resend" : "user_click");
            event.put("send_reason", sendReason);
            event.put("send_type", sendType);
            event.put("status", success ? "success" : "fail");
            if (!success) {
                event.put("error_code", code);
                event.put("fail_info", message);
            }
            event.put("params_for_special", "uc_login");
            AccountLogger.error("MonitorUtils", "event: uc_send_sms, params: " + event.toString());
        } catch (Exception e) {
            AccountLogger.info("MonitorUtils", "sendSms:" + e.getMessage());
        }

        monitor.onEvent("uc_send_sms", event);
    }

    /**
     * Dispatcher for uc_bind_* events. It reads the verify task rather than the login task and
     * only fills enter_from when absent, so no panel type or session is added. A null verify task
     * ends in the catch, as in onLoginEvent.
     */
    private static void onBindEvent(String event, JSONObject params) {
        if (params == null) {
            AccountLogger.info("MonitorUtils", "onBindEvent, params == null");
            return;
        }

        IMonitor monitor = LoginManager.getInstance().contextProvider.getMonitor();
        if (monitor == null) {
            AccountLogger.info("MonitorUtils", "onBindEvent, IMonitor == null");
            return;
        }

        try {
            BaseRequest config = LoginFlowManager.getInstance().getVerifyTask().config;
            if (config != null) {
                if (!params.has("enter_from")) {
                    params.put("enter_from", config.source);
                }
            }
            params.put("params_for_special", "uc_login");
            AccountLogger.error("MonitorUtils", "event: " + event + ", params: " + params.toString());
        } catch (Exception e) {
            AccountLogger.info("MonitorUtils", "onBindEvent:" + e.getMessage());
        }

        monitor.onEvent(event, params);
    }

    /**
     * 上报 uc_bind_notify 事件
     *
     * @param enterFrom 入口，为空时取当前绑定流程的配置
     * @param bindType  绑定类型
     * @param carrier   运营商
     */
    public static void bindMobileNotify(Context context, String enterFrom, String bindType, String carrier) {
        JSONObject event = new JSONObject();
        try {
            event.put("bind_type", bindType);
            event.put("carrier", carrier);
            // platform comes from the first linked third-party entry, or is left out when
            // getPlatformName returns null.
            event.put("platform", getPlatformName(context));
            if (!TextUtils.isEmpty(enterFrom)) {
                event.put("enter_from", enterFrom);
            }
        } catch (Exception e) {
            AccountLogger.info("MonitorUtils", "bindMobileNotify:" + e.getMessage());
        }

        onBindEvent("uc_bind_notify", event);
    }

    /**
     * 上报 uc_bind_submit 事件
     *
     * @param enterFrom 入口，为空时取当前绑定流程的配置
     * @param bindType  绑定类型
     */
    public static void bindMobileSubmit(Context context, String enterFrom, String bindType) {
        JSONObject event = new JSONObject();
        try {
            event.put("bind_type", bindType);
            event.put("platform", getPlatformName(context));
            if (!TextUtils.isEmpty(enterFrom)) {
                event.put("enter_from", enterFrom);
            }
        } catch (Exception e) {
            AccountLogger.info("MonitorUtils", "bindMobileSubmit:" + e.getMessage());
        }

        onBindEvent("uc_bind_submit", event);
    }

    /**
     * 上报 uc_bind_result 事件
     *
     * @param enterFrom      入口，为空时取当前绑定流程的配置
     * @param bindType       绑定类型
     * @param phoneCountry   国家码
     * @param status         是否成功
     * @param errorCodeValue 失败时的错误码
     * @param fail_info      失败时的错误信息
     */
    public static void bindMobileResult(String enterFrom, String bindType, String phoneCountry, boolean status, int errorCodeValue, String fail_info) {
        JSONObject event = new JSONObject();
        try {
            event.put("bind_type", bindType);
            event.put("phone_country", phoneCountry);
            // Success forces error_code to 0 and ignores errorCodeValue and fail_info;
            // phone_country is sent in both cases, and dropped if null.
            if (status) {
                event.put("status", "success");
                event.put("error_code", 0);
            } else {
                event.put("status", "fail");
                event.put("error_code", errorCodeValue);
                event.put("fail_info", fail_info);
            }
            if (!TextUtils.isEmpty(enterFrom)) {
                event.put("enter_from", enterFrom);
            }
        } catch (Exception e) {
            AccountLogger.info("MonitorUtils", "bindMobileResult:" + e.getMessage());
        }

        onBindEvent("uc_bind_result", event);
    }

    /**
     * Dispatcher for the change-mobile flow. Unlike the other two, it overwrites enter_from
     * unconditionally from the change-mobile task's config; the change-mobile reporters never set
     * enter_from themselves.
     */
    private static void onChangeMobileEvent(String event, JSONObject params) {
        if (params == null) {
            AccountLogger.info("MonitorUtils", "onChangeMobileEvent, params == null");
            return;
        }

        IMonitor monitor = LoginManager.getInstance().contextProvider.getMonitor();
        if (monitor == null) {
            AccountLogger.info("MonitorUtils", "onChangeMobileEvent, IMonitor == null");
            return;
        }

        try {
            BaseRequest config = LoginFlowManager.getInstance().getChangeMobileTask().config;
            if (config != null) {
                params.put("enter_from", config.source);
            }
            params.put("params_for_special", "uc_login");
            AccountLogger.error("MonitorUtils", "event: " + event + ", params: " + params.toString());
        } catch (Exception e) {
            AccountLogger.info("MonitorUtils", "onChangeMobileEvent:" + e.getMessage());
        }

        monitor.onEvent(event, params);
    }

    /**
     * 换绑手机时上报 uc_bind_notify 事件
     *
     * @param isTrustAlready 是否已信任本机
     * @param bindType       绑定类型
     */
    public static void changeMobileNotify(boolean isTrustAlready, String bindType) {
        // Reuses the uc_bind_notify event name from bindMobileNotify. These events differ by
        // carrying is_trustdevice and taking enter_from from the change-mobile task.
        JSONObject event = new JSONObject();
        try {
            event.put("bind_type", bindType);
            // Stored as a JSON boolean, not 1/0 as new_uid is in loginResult.
            event.put("is_trustdevice", isTrustAlready);
        } catch (Exception e) {
            AccountLogger.info("MonitorUtils", "changeMobileNotify:" + e.getMessage());
        }
        onChangeMobileEvent("uc_bind_notify", event);
    }

    /**
     * 换绑手机时上报 uc_bind_submit 事件
     *
     * @param isTrustAlready 是否已信任本机
     * @param bindType       绑定类型
     */
    public static void changeMobileSubmit(boolean isTrustAlready, String bindType) {
        JSONObject event = new JSONObject();
        try {
            event.put("bind_type", bindType);
            event.put("is_trustdevice", isTrustAlready);
        } catch (Exception e) {
            AccountLogger.info("MonitorUtils", "changeMobileSubmit:" + e.getMessage());
        }
        onChangeMobileEvent("uc_bind_submit", event);
    }

    /**
     * 换绑手机时上报 uc_bind_result 事件
     *
     * @param isTrustAlready 是否已信任本机
     * @param bindType       绑定类型
     * @param status         成功失败
     * @param errorCodeValue 错误码
     * @param fail_info      错误信息
     */
    public static void changeMobileResult(boolean isTrustAlready, String bindType, boolean status, int errorCodeValue, String fail_info) {
        JSONObject event = new JSONObject();
        try {
            event.put("bind_type", bindType);
            event.put("is_trustdevice", isTrustAlready);
            if (status) {
                event.put("status", "success");
                event.put("error_code", 0);
            } else {
                event.put("status", "fail");
                event.put("error_code", errorCodeValue);
                event.put("fail_info", fail_info);
            }
        } catch (Exception e) {
            AccountLogger.info("MonitorUtils", "changeMobileResult:" + e.getMessage());
        }

        onChangeMobileEvent("uc_bind_result", event);
    }

    /**
     * Returns the platformName of the first entry the platform map's iterator yields, or null when
     * the data pack is null or the map is empty.
     */
    private static String getPlatformName(Context mContext) {
        AccountDataPack accountDataPack = AccountApiProvider.getInstance(mContext).getAccountDataPack();
        if (accountDataPack != null) {
            Map<String, PlatformEntry> platformMap = accountDataPack.platformMap;
            if (platformMap != null && platformMap.size() > 0) {
                // Which entry comes first depends on the iteration order of the map implementation
                // in AccountDataPack; only one platform is ever reported, even when several are
                // linked.
                return platformMap.values().iterator().next().platformName;
            }
        }
        return null;
    }

    /**
     * 将 platform 归一化：
     * 1.toutiao*->toutiao
     * 2.qzone_sns->qq
     * 3.weixin->weixin
     * 4.aweme*->douyin
     * 5.sina_weibo->weibo
     * 6.github->github
     * 其余返回 null
     */
    public static String normalizePlatform(String preNormalPlatform) {
        // Sequential ifs rather than else-if, but the two prefix tests cannot both match and the
        // exact matches are disjoint, so at most one assignment happens. For example,
        // "toutiao_mobile" gives "toutiao", "aweme_v2" gives "douyin" and "qq" gives null. A null
        // argument throws at startsWith.
        String normalPlatform = null;
        if (preNormalPlatform.startsWith("toutiao")) {
            normalPlatform = "toutiao";
        }
        if (preNormalPlatform.startsWith("aweme")) {
            normalPlatform = "douyin";
        }
        if ("qzone_sns".equals(preNormalPlatform)) {
            normalPlatform = "qq";
        }
        if ("weixin".equals(preNormalPlatform)) {
            normalPlatform = "weixin";
        }
        if ("sina_weibo".equals(preNormalPlatform)) {
            normalPlatform = "weibo";
        }
        if ("github".equals(preNormalPlatform)) {
            normalPlatform = "github";
        }

        return normalPlatform;
    }


}
