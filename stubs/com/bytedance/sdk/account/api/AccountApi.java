package com.bytedance.sdk.account.api;

import android.text.TextUtils;
import java.util.Map;
import com.bytedance.sdk.account.api.base.AccountResponse;
import com.bytedance.sdk.account.api.base.ResultCallback;
import com.bytedance.sdk.account.api.callback.CheckCodeCallback;
import com.bytedance.sdk.account.api.mobile.MobileTokenResponse;
import com.bytedance.sdk.account.mobile.result.BindMobileResult;
import com.bytedance.sdk.account.api.callback.ResetPasswordCallback;
import com.bytedance.sdk.account.api.callback.TrustDeviceLoginCallback;
import com.bytedance.sdk.account.api.response.MobileApiResponse;
import com.bytedance.sdk.account.api.response.TrustDeviceLoginResponse;
import com.bytedance.sdk.account.api.response.VerifyCodeResponse;
import com.bytedance.sdk.account.api.result.CheckCodeResult;
import com.bytedance.sdk.account.api.result.ResetPasswordResult;
import com.bytedance.sdk.account.impl.PassportServer;
import com.bytedance.sdk.account.auth.model.AreaCodeInfo;
import com.bytedance.sdk.account.info.callback.LoginInfoCallback;
import com.bytedance.sdk.account.info.model.LoginInfo;
import com.bytedance.sdk.account.mobile.callback.login.MobilePasswordLoginCallback;
import com.bytedance.sdk.account.mobile.callback.login.PasswordLoginCallback;
import com.bytedance.sdk.account.mobile.query.ChangePasswordQueryObj;
import com.bytedance.sdk.account.mobile.query.MobilePasswordLoginObj;
import com.bytedance.sdk.account.mobile.query.PasswordLoginObj;
import com.bytedance.sdk.account.mobile.thread.callback.ChangePasswordCallback;
import com.bytedance.sdk.account.mobile.thread.callback.VerifyCodeCallback;
import com.bytedance.sdk.account.model.AccountDataPack;
import com.bytedance.sdk.account.model.UserInfo;
import com.ss.android.account.model.PlatformEntry;

// Stand-in for the passport SDK's account API: the logged-in user, logins, verification and password changes through the passport service.
public class AccountApi {
    private final PassportServer server = PassportServer.get();

    public boolean isLoggedIn() {
        return server.current() != null;
    }

    public boolean isLogin() {
        return isLoggedIn();
    }

    /**
     * The ticket of the last verification the user passed.
     */
    public String getTicket() {
        return server.lastTicket();
    }

    public UserInfo getUserInfo() {
        PassportServer.Account account = server.current();
        if (account == null) {
            return null;
        }
        UserInfo info = new UserInfo();
        info.userId = account.userId;
        info.name = account.name;
        info.newUser = account.newUser;
        info.isNewUser = account.newUser;
        return info;
    }

    public boolean isMobileAvailable() {
        return !TextUtils.isEmpty(getMobile());
    }

    public String getMobile() {
        PassportServer.Account account = server.current();
        return account == null ? null : account.mobile;
    }

    public String getEmail() {
        PassportServer.Account account = server.current();
        return account == null ? null : account.email;
    }

    public AccountDataPack getAccountDataPack() {
        AccountDataPack pack = new AccountDataPack();
        PassportServer.Account account = server.current();
        if (account != null) {
            for (String platform : account.platforms.keySet()) {
                pack.platformMap.put(platform, new PlatformEntry(platform));
            }
        }
        return pack;
    }

    public void passwordLogin(String account, String password, String captcha, final PasswordLoginCallback callback) {
        final PassportServer.Result r = server.passwordLogin(account, password);
        PassportServer.get().post(() -> {
            MobileApiResponse<PasswordLoginObj> response = new MobileApiResponse<>(r, new PasswordLoginObj(r));
            if (r.success()) {
                callback.onResponse(response);
            } else {
                callback.onError(response, r.error);
            }
        });
    }

    public void mobilePasswordLogin(String mobile, String password, String captcha, final MobilePasswordLoginCallback callback) {
        final PassportServer.Result r = server.passwordLogin(mobile, password);
        PassportServer.get().post(() -> {
            MobileApiResponse<MobilePasswordLoginObj> response = new MobileApiResponse<>(r, new MobilePasswordLoginObj(r));
            if (r.success()) {
                callback.onResponse(response);
            } else {
                callback.onError(response, r.error);
            }
        });
    }

    /**
     * Logs in the device's last account with the ticket TrustDeviceService gave.
     */
    public void trustDeviceLogin(String ticket, final TrustDeviceLoginCallback callback) {
        final PassportServer.Result r = server.trustDeviceLogin(ticket);
        PassportServer.get().post(() -> {
            TrustDeviceLoginResponse response = new TrustDeviceLoginResponse(r);
            if (r.success()) {
                callback.onResponse(response);
            } else {
                callback.onError(response, r.error);
            }
        });
    }

    /**
     * Logs in the account of the session another app shares (ShareLoginService found it).
     */
    public void shareLogin(String session, String installId, Map<String, String> extra, final ResultCallback<AccountResponse> callback) {
        final PassportServer.Result r = server.shareLogin(session, installId);
        server.post(() -> callback.onResult(new AccountResponse(r)));
    }

    /**
     * Logs in the mobile a carrier's token vouches for.
     */
    public void carrierOneLogin(String token, String carrier, Map<String, String> extra, final ResultCallback<MobileTokenResponse> callback) {
        final PassportServer.Result r = server.carrierLogin(token);
        server.post(() -> callback.onResult(new MobileTokenResponse(r)));
    }

    /**
     * Binds the mobile a carrier's token vouches for to the logged-in user.
     */
    public void carrierOneBind(String token, String carrier, final ResultCallback<MobileApiResponse<BindMobileResult>> callback) {
        final PassportServer.Result r = server.carrierBind(token);
        server.post(() -> callback.onResult(new MobileApiResponse<>(r, new BindMobileResult(r))));
    }

    /**
     * The account that logged in on this device last, shown for a one-tap login (platform 6).
     */
    public void queryLoginInfo(final LoginInfoCallback callback) {
        final PassportServer.Account account = server.deviceAccount();
        if (account == null) {
            server.post(() -> callback.onError(PassportServer.ERROR_NO_ACCOUNT, "no login info on this device"));
            return;
        }
        final LoginInfo info = new LoginInfo();
        info.platform = 6;
        info.nickname = account.name;
        info.avatarUrl = account.avatarUrl;
        if (account.mobile != null && account.mobile.length() == 11) {
            info.mobileNum = account.mobile.substring(0, 3) + "****" + account.mobile.substring(7);
            info.areaCodeInfo = new AreaCodeInfo();
            info.areaCodeInfo.code = 86;
        }
        server.post(() -> callback.onSuccess(info));
    }

    public void verifyCode(String code, int type, boolean mobile, final VerifyCodeCallback callback) {
        final PassportServer.Result r = server.verifyCode(null, code);
        PassportServer.get().post(() -> {
            VerifyCodeResponse response = new VerifyCodeResponse(r);
            if (r.success()) {
                callback.onResponse(response);
            } else {
                callback.onError(response, r.error);
            }
        });
    }

    public void checkCode(String account, String code, int type, final CheckCodeCallback callback) {
        final PassportServer.Result r = server.verifyCode(account, code);
        PassportServer.get().post(() -> {
            CheckCodeResult response = new CheckCodeResult(r);
            if (r.success()) {
                callback.onResponse(response);
            } else {
                callback.onError(response, r.error);
            }
        });
    }

    public void changePassword(String oldPassword, String newPassword, String captcha, Map<String, String> extra, final ChangePasswordCallback callback) {
        final PassportServer.Result r = server.changePassword(oldPassword, newPassword, extra == null ? null : extra.get("ticket"));
        PassportServer.get().post(() -> {
            MobileApiResponse<ChangePasswordQueryObj> response = new MobileApiResponse<>(r, new ChangePasswordQueryObj(r));
            if (r.success()) {
                callback.onResponse(response);
            } else {
                callback.onError(response, r.error);
            }
        });
    }

    public void resetPassword(String password, String ticket, final ResetPasswordCallback callback) {
        final PassportServer.Result r = server.changePassword(null, password, ticket);
        PassportServer.get().post(() -> {
            ResetPasswordResult response = new ResetPasswordResult(r);
            if (r.success()) {
                callback.onResponse(response);
            } else {
                callback.onError(response, r.error);
            }
        });
    }

    /** The signed-in account's avatar url, "" when nobody is signed in. */
    public String getAvatarUrl() {
        PassportServer.Account account = server.current();
        return account == null ? "" : account.avatarUrl;
    }

    /** Keeps an avatar url the service accepted. */
    public void setAvatarUrl(String url) {
        PassportServer.Account account = server.current();
        if (account != null) {
            account.avatarUrl = url;
        }
    }

    /** Hands an account event on; nothing listens here, so it is only logged. */
    public void notifyAccountEvent(AccountEvent event) {
        android.util.Log.i("AccountApi", "account event " + event.type);
    }
}
