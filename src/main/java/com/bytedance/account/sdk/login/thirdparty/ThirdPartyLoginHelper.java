/*
 * Offers third-party sign-in choices and starts the matching authorization flow.
 * getAvailablePlatforms turns configured platform keys into ShareAppInfo entries, folds alias keys
 * onto one canonical key, and can hide apps that are not installed. login stores a listener,
 * lazily initializes the platform service by reflection through initPlatformService, then either
 * calls that service's authorize with a ThirdPartyLoginCallback or, for GitHub, opens
 * WebAuthActivity with request code 101. The hosting activity must pass its results to
 * onActivityResult, which handles the web-auth result first and otherwise forwards it to the
 * stored handler and the Douyin and Toutiao services.
 */
package com.bytedance.account.sdk.login.thirdparty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.bytedance.account.sdk.login.LoginManager;
import com.bytedance.account.sdk.login.config.ShareAppInfo;
import com.bytedance.account.sdk.login.config.ShowWhenInstalledConfig;
import com.bytedance.account.sdk.login.config.WebAuthConfig;
import com.bytedance.account.sdk.login.entry.DouyinEntryActivity;
import com.bytedance.account.sdk.login.entry.TTEntryActivity;
import com.bytedance.account.sdk.login.model.ConfigBundle;
import com.bytedance.account.sdk.login.ui.webauth.WebAuthActivity;
import com.bytedance.heycan.R;
import com.bytedance.sdk.account.api.response.UserApiResponse;
import com.bytedance.sdk.account.platform.PlatformAuthCallback;
import com.bytedance.sdk.account.platform.base.AuthHandler;
import com.bytedance.sdk.account.platform.base.AuthRequest;
import com.bytedance.sdk.account.platform.base.PlatformInitializer;
import com.bytedance.sdk.account.platform.base.ServiceLocator;
import com.bytedance.sdk.account.platform.service.DouyinService;
import com.bytedance.sdk.account.platform.service.QQService;
import com.bytedance.sdk.account.platform.service.ToutiaoService;
import com.bytedance.sdk.account.platform.service.WeiboService;
import com.bytedance.sdk.account.platform.service.WeixinService;

import common.account.auth.sdk.base.util.app.AppUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * 第三方登录帮助类
 */
public class ThirdPartyLoginHelper {
    /**
     * Taken from LoginManager once, at construction; it is null when there is no LoginManager
     * instance or it has no config, and login then always returns false.
     */
    private final ConfigBundle loginConfig;
    /**
     * The application context, not the activity, is kept, so the helper can outlive the activity.
     * It is used for error strings and to initialize platform services.
     */
    private final Context appContext;
    /**
     * The handler returned by the QQ or Weibo authorize call. It keeps the last such handler until
     * another QQ or Weibo login replaces it, and it receives every activity result forwarded by
     * onActivityResult.
     */
    private AuthHandler pendingCallback;
    /**
     * Replaced on every login call. ThirdPartyLoginCallback sets it to null after one success or
     * failure, so a listener hears at most one SDK outcome per login.
     */
    public ThirdPartyLoginListener listener;

    public ThirdPartyLoginHelper(Activity activity) {
        appContext = activity.getApplicationContext();
        LoginManager loginManager = LoginManager.getInstance();
        // A missing manager and a missing config are treated alike, so later methods only need to
        // check loginConfig.
        loginConfig = loginManager != null ? loginManager.config : null;
        if (loginConfig == null) {
            AccountLogger.info("ThirdPartyLoginHelper", "third party login config is null");
        }
    }

    /**
     * 获取可用第三方平台
     */
    public static List<ShareAppInfo> getAvailablePlatforms(
            Context context, List<String> platforms, Map<String, ShowWhenInstalledConfig> configMap) {
        // Returns an empty list, never null, when platforms is null or nothing in it is
        // recognised.
        List<ShareAppInfo> appInfos = new ArrayList<>();
        if (platforms != null) {
            for (String platform : platforms) {
                ShareAppInfo appInfo = createPlatform(context, platform);
                if (appInfo != null) {
                    if (configMap != null) {
                        // The lookup uses the canonical key from createPlatform, so an entry for
                        // "aweme" also governs "aweme_v2".
                        ShowWhenInstalledConfig showWhenInstalledConfig = configMap.get(appInfo.platform);
                        if (showWhenInstalledConfig != null && showWhenInstalledConfig.showWhenInstalled) {
                            // An empty scheme means there is nothing to check, so the entry is
                            // kept even when showWhenInstalled is true.
                            String packageName = ShareAppInfo.getScheme(appInfo);
                            if (!TextUtils.isEmpty(packageName)) {
                                if (!AppUtils.isAppInstalled(context, packageName)) {
                                    continue;
                                }
                            }
                        }
                    }
                    // Duplicates are not removed: "aweme" and "aweme_v2" in the same list yield
                    // two "aweme" entries. Example: ["aweme_v2", "foo", "weixin"] with weixin
                    // marked showWhenInstalled and not installed gives just the "aweme" entry,
                    // because "foo" maps to null.
                    appInfos.add(appInfo);
                }
            }
        }
        return appInfos;
    }

    /**
     * Maps each accepted key to a ShareAppInfo with a canonical key, a label string and an icon.
     * "aweme_v2" and "toutiao_v2" collapse to "aweme" and "toutiao".
     */
    private static ShareAppInfo createPlatform(Context context, String platform) {
        if ("aweme".equals(platform) || "aweme_v2".equals(platform)) {
            return new ShareAppInfo("aweme",
                    context.getString(R.string.account_x_douyin_login), R.drawable.account_x_ic_douyin);
        } else if ("toutiao".equals(platform) || "toutiao_v2".equals(platform)) {
            return new ShareAppInfo("toutiao",
                    context.getString(R.string.account_x_toutiao_login), R.drawable.account_x_ic_toutiao);
        } else if ("weixin".equals(platform)) {
            return new ShareAppInfo("weixin",
                    context.getString(R.string.account_x_weixin_login), R.drawable.account_x_ic_weixin);
        } else if ("qzone_sns".equals(platform)) {
            return new ShareAppInfo("qzone_sns",
                    context.getString(R.string.account_x_qq_login), R.drawable.account_x_ic_qq);
        } else if ("sina_weibo".equals(platform)) {
            return new ShareAppInfo("sina_weibo",
                    context.getString(R.string.account_x_weibo_login), R.drawable.account_x_ic_weibo);
        } else if ("password".equals(platform)) {
            return new ShareAppInfo("password",
                    context.getString(R.string.account_x_password_login), R.drawable.account_x_ic_password);
        } else if ("github".equals(platform)) {
            return new ShareAppInfo("github",
                    context.getString(R.string.account_x_github_login), R.drawable.account_x_ic_github);
        } else {
            // TextUtils.isEmpty also accepts null, so a null key takes this branch and is logged
            // as empty rather than throwing.
            if (TextUtils.isEmpty(platform)) {
                AccountLogger.debug("ThirdPartyLoginHelper", "parse third party platform error, platform is empty");
            } else {
                AccountLogger.debug("ThirdPartyLoginHelper", "parse third party platform error, unknown platform " + platform);
            }
            return null;
        }
    }

    /**
     * Returns true only when a flow was started: authorize returned true, QQ or Weibo returned a
     * handler, or the GitHub page was opened. The listener is stored before any check, so it stays
     * set even when this returns false.
     */
    public boolean login(Activity activity, String typeName, ThirdPartyLoginListener listener) {
        this.listener = listener;
        // Must come before initPlatformService, which reads loginConfig's sections directly.
        if (loginConfig == null) {
            AccountLogger.debug("ThirdPartyLoginHelper", "third party login config is null");
            return false;
        }
        // Services are looked up again below, after initialization. A service that is still null
        // after a skipped or failed init only leads to a log line and a false return.
        initPlatformService(typeName);
        // 抖音账号登录
        if ("aweme".equals(typeName) || "aweme_v2".equals(typeName)) {
            DouyinService douyin = ServiceLocator.getService(DouyinService.class);
            if (douyin != null) {
                // The client key given to the callback comes from the same config section that
                // getClientKey reads for this platform: login for aweme, password for toutiao,
                // bind for weixin, register for qzone_sns, change for sina_weibo.
                return douyin.authorize(activity,
                        buildDouyinRequest(),
                        new ThirdPartyLoginCallback(this, activity, loginConfig.login.name, typeName));
            } else {
                AccountLogger.debug("ThirdPartyLoginHelper", "douyin login service not init");
            }
        }
        // 头条账号登录
        else if ("toutiao".equals(typeName) || "toutiao_v2".equals(typeName)) {
            ToutiaoService toutiao = ServiceLocator.getService(ToutiaoService.class);
            if (toutiao != null) {
                return toutiao.authorize(activity,
                        buildTouTiaoRequest(),
                        new ThirdPartyLoginCallback(this, activity, loginConfig.password.name, typeName));
            } else {
                AccountLogger.debug("ThirdPartyLoginHelper", "toutiao login service not init");
            }
        }
        // 微信登录
        else if ("weixin".equals(typeName)) {
            WeixinService weixin = ServiceLocator.getService(WeixinService.class);
            if (weixin != null) {
                // The weixin authorize call takes no activity. The scope and state strings are
                // fixed.
                return weixin.authorize(
                        "snsapi_userinfo",
                        "wx_state",
                        new ThirdPartyLoginCallback(this, activity, loginConfig.bind.name, typeName));
            } else {
                AccountLogger.debug("ThirdPartyLoginHelper", "weixin login service not init");
            }
        }
        // QQ登录
        else if ("qzone_sns".equals(typeName)) {
            QQService qq = ServiceLocator.getService(QQService.class);
            if (qq != null) {
                // QQ and Weibo return a handler instead of a boolean. It is kept so that
                // onActivityResult can pass the activity result back to it.
                pendingCallback = qq.authorize(activity,
                        "get_simple_userinfo",
                        new ThirdPartyLoginCallback(this, activity, loginConfig.register.name, typeName));
                return pendingCallback != null;
            } else {
                AccountLogger.debug("ThirdPartyLoginHelper", "qq login service not init");
            }
        }
        // 微博登录
        else if ("sina_weibo".equals(typeName)) {
            WeiboService weibo = ServiceLocator.getService(WeiboService.class);
            if (weibo != null) {
                pendingCallback = weibo.authorize(
                        activity,
                        new ThirdPartyLoginCallback(this, activity, loginConfig.change.name, typeName));
                return pendingCallback != null;
            } else {
                AccountLogger.debug("ThirdPartyLoginHelper", "weibo login service not init");
            }
        }
        // GitHub登录
        else if ("github".equals(typeName)) {
            // GitHub uses a browser flow inside WebAuthActivity, not an SDK service, so
            // initPlatformService does nothing for it.
            ConfigBundle.ResetConfig config = loginConfig.reset;
            if (config == null) {
                AccountLogger.debug("ThirdPartyLoginHelper", "github login config is null");
                return false;
            }
            // The reset section's title is the client_id. Example: title "abc" and hint "s1" give
            // ".../authorize?client_id=abc&state=s1", and an empty hint leaves out the state
            // parameter.
            String url = "https://github.com/login/oauth/authorize?client_id=" + config.title;
            String state = config.hint;
            if (!TextUtils.isEmpty(state)) {
                url += "&state=" + state;
            }
            // Request code 101 is the value onActivityResult checks to recognise this flow's
            // result. The reset section's subtitle and the same state go into the WebAuthConfig.
            WebAuthActivity.start(activity,
                    101,
                    new WebAuthConfig(typeName, activity.getString(R.string.account_x_github_login), url, config.subtitle, state));
            // Returns true as soon as the activity is started. The outcome arrives later through
            // onActivityResult and handleAuthResult.
            return true;
        } else {
            if (TextUtils.isEmpty(typeName)) {
                AccountLogger.debug("ThirdPartyLoginHelper", "platform is empty");
            } else {
                AccountLogger.debug("ThirdPartyLoginHelper", "unknown platform " + typeName);
            }
        }
        return false;
    }

    /**
     * Must be called from the hosting activity's onActivityResult, or QQ, Weibo, Douyin and
     * Toutiao results are never delivered.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result with code 101 gets the web-auth check. A cancelled web-auth
        // result goes straight to the forwarding below.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            if (handleAuthResult(data)) {
                return;
            }
        }

        // Results not handled above are offered to every candidate in turn, whatever their request
        // code. Each receiver is expected to ignore codes that are not its own.
        if (pendingCallback != null) {
            pendingCallback.onActivityResult(requestCode, resultCode, data);
        }

        DouyinService douyin = ServiceLocator.getService(DouyinService.class);
        if (douyin != null) {
            douyin.onActivityResult(requestCode, resultCode, data);
        }

        ToutiaoService toutiao = ServiceLocator.getService(ToutiaoService.class);
        if (toutiao != null) {
            toutiao.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Returns true only when the result was fully handled. With no "error" extra, the code is
     * passed to handleAuthCode, and the base version returns false. With an error but no
     * listener, or with null data, it also returns false, so the caller forwards the result on.
     */
    private boolean handleAuthResult(Intent data) {
        if (data != null) {
            String error = data.getStringExtra("error");
            String errorDescription = data.getStringExtra("error_description");
            String code = data.getStringExtra("code");
            String platform = data.getStringExtra("platform");
            if (TextUtils.isEmpty(error)) {
                return handleAuthCode(platform, getClientKey(platform), code);
            } else if (listener != null) {
                // A failed response with fixed error codes: -1001 when the user cancelled, with a
                // localized message, and -1004 otherwise, with the message built as "error :
                // description".
                UserApiResponse response = new UserApiResponse(false, 0);
                if (error.equals("x_user_cancel")) {
                    response.error = -1001;
                    response.errorMsg = appContext.getString(R.string.account_x_user_cancel);
                } else {
                    response.error = -1004;
                    response.errorMsg = error + " : " + errorDescription;
                }
                listener.onLoginError(platform, response);
                return true;
            }
        }
        return false;
    }

    /**
     * 子类重写，处理网页授权返回的授权码
     */
    protected boolean handleAuthCode(String platform, String clientKey, String code) {
        // Returning false sends the result on to the SDK handlers in onActivityResult, and the
        // listener is not notified.
        return false;
    }

    /**
     * Builds a new request on each call, with a fixed state string, the "user_info" scope and
     * DouyinEntryActivity as the entry point. buildTouTiaoRequest mirrors it with TTEntryActivity.
     */
    private AuthRequest buildDouyinRequest() {
        HashSet<String> scope = new HashSet<>();
        scope.add("user_info");

        return new AuthRequest().new Builder()
                .setState("douyin_state")
                .setEntryActivity(DouyinEntryActivity.class.getName())
                .setScopes(scope)
                .build();
    }

    private AuthRequest buildTouTiaoRequest() {
        HashSet<String> scope = new HashSet<>();
        scope.add("user_info");

        return new AuthRequest().new Builder()
                .setState("toutiao_state")
                .setEntryActivity(TTEntryActivity.class.getName())
                .setScopes(scope)
                .build();
    }

    /**
     * Creates a platform service only when ServiceLocator has none yet and the matching config
     * section exists. The initializer class is loaded by name, so a platform whose module is not
     * present just fails here.
     */
    private void initPlatformService(String typeName) {
        // 抖音账号登录
        if ("aweme".equals(typeName) || "aweme_v2".equals(typeName)) {
            DouyinService douyin = ServiceLocator.getService(DouyinService.class);
            if (douyin == null) {
                ConfigBundle.LoginConfig config = loginConfig.login;
                if (config != null) {
                    try {
                        // Each initializer is built with the section's title as its only
                        // constructor argument. Any reflection or init exception is printed and
                        // swallowed, so login carries on and sees the result of the next lookup.
                        PlatformInitializer initializer = (PlatformInitializer) Class
                                .forName("com.bytedance.sdk.account.platform.douyin.DouYinServiceIniter")
                                .getConstructor(String.class)
                                .newInstance(config.title);
                        initializer.init(appContext);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // 头条账号登录
        else if ("toutiao".equals(typeName) || "toutiao_v2".equals(typeName)) {
            ToutiaoService toutiao = ServiceLocator.getService(ToutiaoService.class);
            if (toutiao == null) {
                ConfigBundle.PasswordConfig config = loginConfig.password;
                if (config != null) {
                    try {
                        PlatformInitializer initializer = (PlatformInitializer) Class
                                .forName("com.bytedance.sdk.account.platform.toutiao.TouTiaoServiceIniter")
                                .getConstructor(String.class)
                                .newInstance(config.title);
                        initializer.init(appContext);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // 微信登录
        else if ("weixin".equals(typeName)) {
            if (ServiceLocator.getService(WeixinService.class) == null) {
                ConfigBundle.BindConfig config = loginConfig.bind;
                if (config != null) {
                    try {
                        PlatformInitializer initializer = (PlatformInitializer) Class
                                .forName("com.bytedance.sdk.account.platform.weixin.WeixinServiceIniter")
                                .getConstructor(String.class)
                                .newInstance(config.title);
                        initializer.init(appContext);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // QQ登录
        else if ("qzone_sns".equals(typeName)) {
            if (ServiceLocator.getService(QQService.class) == null) {
                ConfigBundle.RegisterConfig config = loginConfig.register;
                if (config != null) {
                    try {
                        PlatformInitializer initializer = (PlatformInitializer) Class
                                .forName("com.bytedance.sdk.account.platform.qq.QQServiceIniter")
                                .getConstructor(String.class)
                                .newInstance(config.title);
                        initializer.init(appContext);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // 微博登录
        else if ("sina_weibo".equals(typeName)) {
            if (ServiceLocator.getService(WeiboService.class) == null) {
                ConfigBundle.ChangeConfig config = loginConfig.change;
                if (config != null) {
                    try {
                        // The Weibo initializer is the only one built with three arguments: the
                        // change section's title, subtitle and hint, in that order.
                        PlatformInitializer initializer = (PlatformInitializer) Class
                                .forName("com.bytedance.sdk.account.platform.weibo.WeiBoIiniter")
                                .getConstructor(String.class, String.class, String.class)
                                .newInstance(config.title, config.subtitle, config.hint);
                        initializer.init(appContext);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Returns the name field of the config section used for typeName. It returns null for an
     * unknown key or a missing section. Only exact keys match, so callers pass the raw platform
     * string.
     */
    public String getClientKey(String typeName) {
        if ("aweme".equals(typeName) || "aweme_v2".equals(typeName)) {
            ConfigBundle.LoginConfig config = loginConfig.login;
            if (config != null) {
                return config.name;
            }
        } else if ("toutiao".equals(typeName) || "toutiao_v2".equals(typeName)) {
            ConfigBundle.PasswordConfig config = loginConfig.password;
            if (config != null) {
                return config.name;
            }
        } else if ("weixin".equals(typeName)) {
            ConfigBundle.BindConfig config = loginConfig.bind;
            if (config != null) {
                return config.name;
            }
        } else if ("qzone_sns".equals(typeName)) {
            ConfigBundle.RegisterConfig config = loginConfig.register;
            if (config != null) {
                return config.name;
            }
        } else if ("sina_weibo".equals(typeName)) {
            ConfigBundle.ChangeConfig config = loginConfig.change;
            if (config != null) {
                return config.name;
            }
        } else if ("github".equals(typeName)) {
            ConfigBundle.ResetConfig config = loginConfig.reset;
            if (config != null) {
                return config.name;
            }
        }
        return null;
    }

    /**
     * Adapts SDK callbacks to ThirdPartyLoginListener, passing on the typeName given to login,
     * which may be an alias such as "aweme_v2".
     */
    static class ThirdPartyLoginCallback extends PlatformAuthCallback {
        /**
         * A soft reference: the callback held by the SDK does not keep the helper alive. If the
         * helper is collected first, the result is dropped without notice.
         */
        private final SoftReference<ThirdPartyLoginHelper> helperRef;
        private final String platform;

        public ThirdPartyLoginCallback(
                ThirdPartyLoginHelper loginHelper, Context context, String clientKey, String platform) {
            super(context, clientKey, platform);
            this.platform = platform;
            helperRef = new SoftReference<>(loginHelper);
        }

        @Override
        public void onSuccess(UserApiResponse response) {
            // Both callbacks need a live helper and a non-null listener. The listener is cleared
            // after use, so a second SDK callback for the same login is ignored.
            ThirdPartyLoginHelper loginHelper = helperRef.get();
            if (loginHelper != null && loginHelper.listener != null) {
                loginHelper.listener.onLoginSuccess(platform, response);
                loginHelper.listener = null;
            }
        }

        @Override
        public void onFailure(UserApiResponse response) {
            ThirdPartyLoginHelper loginHelper = helperRef.get();
            if (loginHelper != null && loginHelper.listener != null) {
                loginHelper.listener.onLoginError(platform, response);
                loginHelper.listener = null;
            }
        }
    }

    /**
     * Receives the canonical platform key or the typeName passed to login, together with the
     * UserApiResponse from the SDK or from handleAuthResult.
     */
    public interface ThirdPartyLoginListener {
        /**
         * Called from ThirdPartyLoginCallback.onSuccess on the SDK's authorization result. The
         * web-auth path reports success only through handleAuthCode in subclasses.
         */
        void onLoginSuccess(String platform, UserApiResponse response);

        void onLoginError(String platform, UserApiResponse response);
    }
}
