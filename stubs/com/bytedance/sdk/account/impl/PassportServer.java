package com.bytedance.sdk.account.impl;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

// Stand-in for the passport (sign-in) service behind the account SDK: it keeps the accounts, the
// codes it sent and the tickets it gave out in memory, writes each SMS code to an outbox file, and
// logs in, binds, changes mobile or password, updates user info and logs out. An app backend in a
// process of its own (-Dstart.server) is told who is signed in after each login and logout.
public class PassportServer {

    public static final int ERROR_WRONG_CODE = 1202;
    public static final int ERROR_WRONG_PASSWORD = 1009;
    public static final int ERROR_NO_PASSWORD = 1034;
    public static final int ERROR_MOBILE_BOUND = 1057;
    public static final int ERROR_NOT_LOGGED_IN = 1;
    public static final int ERROR_BAD_TICKET = 1104;
    public static final int ERROR_NO_ACCOUNT = 1011;
    public static final int ERROR_BIND_NEEDED = 2001;
    public static final int ERROR_NO_FILE = 1051;

    public static class Account {
        public final long userId;
        public String name;
        public String avatarUrl = "";
        public String description = "";
        public String mobile;
        public String email;
        public String password;
        public boolean newUser = true;
        public final Map<String, String> platforms = new LinkedHashMap<>();

        Account(long userId) {
            this.userId = userId;
            this.name = "user" + userId;
        }
    }

    /**
     * The result of one call: the account on success, else an error code and message.
     */
    public static class Result {
        public final int error;
        public final String message;
        public final Account account;
        public final String ticket;
        public boolean newUser;
        public boolean needVerify;

        Result(int error, String message, Account account, String ticket) {
            this.error = error;
            this.message = message;
            this.account = account;
            this.ticket = ticket;
        }

        public boolean success() {
            return error == 0;
        }

        public JSONObject json() {
            JSONObject json = new JSONObject();
            JSONObject data = new JSONObject();
            try {
                json.put("message", success() ? "success" : "error");
                if (account != null) {
                    data.put("user_id", account.userId);
                    data.put("name", account.name);
                    data.put("mobile", account.mobile == null ? "" : account.mobile);
                }
                if (!success()) {
                    data.put("error_code", error);
                    data.put("description", message);
                }
                if (ticket != null) {
                    data.put("ticket", ticket);
                }
                json.put("data", data);
            } catch (JSONException ignored) {
            }
            return json;
        }
    }

    private static final PassportServer INSTANCE = new PassportServer();

    public static PassportServer get() {
        return INSTANCE;
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<Long, Account> accounts = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Account> tickets = new HashMap<>();
    private final Map<String, String> profileKeys = new HashMap<>();
    private final Map<String, String> carrierTokens = new HashMap<>();
    private final Map<String, String[]> appSessions = new HashMap<>();
    private final Map<String, Account> sharedSessions = new HashMap<>();
    private long nextUserId = 10001;
    private Account current;
    private String sessionKey;
    private Account deviceAccount;
    private String deviceTicket;
    private String lastTicket;
    private File outbox = new File(System.getProperty("java.io.tmpdir"), "passport-sms-outbox.txt");
    private final List<Runnable> sessionWatchers = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** Runs the watcher on the main thread after each login and logout. */
    public void watchSession(Runnable watcher) {
        sessionWatchers.add(watcher);
    }

    private void sessionChanged() {
        for (Runnable watcher : sessionWatchers) {
            post(watcher);
        }
        // an app backend running in a process of its own (-Dstart.server) hears who is signed in
        String backend = System.getProperty("start.server");
        if (backend != null) {
            try {
                java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(backend + "/passport/session").openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.getOutputStream().write(new JSONObject().put("user_id", current == null ? "" : String.valueOf(current.userId)).toString().getBytes());
                connection.getResponseCode();
            } catch (IOException | JSONException e) {
                Log.w("PassportServer", "session not handed to " + backend, e);
            }
        }
    }

    /**
     * Where sent SMS codes are written, one "mobile type code" line each.
     */
    public synchronized void setOutbox(File file) {
        outbox = file;
    }

    public synchronized File getOutbox() {
        return outbox;
    }

    public synchronized Account current() {
        return current;
    }

    public synchronized String sessionKey() {
        return sessionKey;
    }

    public synchronized String lastTicket() {
        return lastTicket;
    }

    public void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static String normalize(String mobile) {
        if (mobile == null) {
            return "";
        }
        String digits = mobile.replace(" ", "");
        return digits.startsWith("+86") ? digits.substring(3) : digits;
    }

    private Result ok(Account account) {
        return new Result(0, null, account, null);
    }

    private Result fail(int error, String message) {
        return new Result(error, message, null, null);
    }

    public synchronized Account findByMobile(String mobile) {
        String m = normalize(mobile);
        for (Account a : accounts.values()) {
            if (m.equals(a.mobile)) {
                return a;
            }
        }
        return null;
    }

    private Account findByAccount(String account) {
        for (Account a : accounts.values()) {
            if (account != null && account.equals(a.email)) {
                return a;
            }
        }
        return findByMobile(account);
    }

    private Account create() {
        Account account = new Account(nextUserId++);
        accounts.put(account.userId, account);
        return account;
    }

    private Result login(Account account) {
        current = account;
        sessionKey = UUID.randomUUID().toString();
        // the device is trusted for the account that logged in on it last
        deviceAccount = account;
        deviceTicket = UUID.randomUUID().toString();
        Result result = new Result(0, null, account, null);
        result.newUser = account.newUser;
        account.newUser = false;
        sessionChanged();
        return result;
    }

    /**
     * Sends a random code for (mobile, type); a null mobile means the logged-in user's own.
     */
    public synchronized Result sendCode(String mobile, int type) {
        if (mobile == null) {
            if (current == null || current.mobile == null) {
                return fail(ERROR_NOT_LOGGED_IN, "no mobile bound");
            }
            mobile = current.mobile;
        }
        String m = normalize(mobile);
        if (m.isEmpty()) {
            return fail(ERROR_NO_ACCOUNT, "mobile is empty");
        }
        // SMS codes have 4 digits, email codes 6, the lengths the login pages expect by default
        int length = m.contains("@") ? 6 : 4;
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < length; i++) {
            code.append(random.nextInt(10));
        }
        codes.put(m + "/" + type, code.toString());
        codes.put(m + "/*", code.toString());
        Log.i("PassportServer", "sms to " + m + " type " + type + ": " + code);
        try (FileWriter writer = new FileWriter(outbox, true)) {
            writer.write(m + " " + type + " " + code + "\n");
        } catch (IOException e) {
            Log.w("PassportServer", "outbox not written", e);
        }
        return ok(null);
    }

    /**
     * The last code sent to the mobile, whatever its type.
     */
    public synchronized String lastCode(String mobile) {
        return codes.get(normalize(mobile) + "/*");
    }

    /**
     * Each code is good once.
     */
    private boolean takeCode(String mobile, String code) {
        String m = normalize(mobile);
        String sent = codes.get(m + "/*");
        if (sent != null && sent.equals(code)) {
            codes.keySet().removeIf(k -> k.startsWith(m + "/"));
            return true;
        }
        return false;
    }

    private Result wrongCode() {
        return fail(ERROR_WRONG_CODE, "wrong verification code");
    }

    public synchronized Result smsLogin(String mobile, String code) {
        if (!takeCode(mobile, code)) {
            return wrongCode();
        }
        Account account = findByMobile(mobile);
        if (account == null) {
            account = create();
            account.mobile = normalize(mobile);
        }
        return login(account);
    }

    public synchronized Result passwordLogin(String accountName, String password) {
        Account account = findByAccount(accountName);
        if (account == null) {
            return fail(ERROR_NO_ACCOUNT, "account not found");
        }
        if (account.password == null) {
            return fail(ERROR_NO_PASSWORD, "no password set, please reset it");
        }
        if (!account.password.equals(password)) {
            return fail(ERROR_WRONG_PASSWORD, "wrong password");
        }
        return login(account);
    }

    /**
     * Logs in the account a platform's auth code stands for; an unknown one must bind a mobile
     * first, which the profile key of the error lets it do.
     */
    public synchronized Result platformLogin(String platform, String authCode) {
        String openId = platform + ":" + authCode;
        for (Account a : accounts.values()) {
            if (openId.equals(a.platforms.get(platform))) {
                return login(a);
            }
        }
        String profileKey = UUID.randomUUID().toString();
        profileKeys.put(profileKey, openId);
        return new Result(ERROR_BIND_NEEDED, "bind a mobile to continue", null, profileKey);
    }

    /**
     * Binds the mobile to the platform account the profile key stands for and logs it in.
     */
    public synchronized Result bindMobileLogin(String platform, String mobile, String code, String profileKey) {
        String openId = profileKeys.get(profileKey);
        if (openId == null) {
            return fail(ERROR_BAD_TICKET, "profile key expired");
        }
        if (!takeCode(mobile, code)) {
            return wrongCode();
        }
        Account account = findByMobile(mobile);
        if (account == null) {
            account = create();
            account.mobile = normalize(mobile);
        }
        account.platforms.put(platform == null ? openId.substring(0, openId.indexOf(':')) : platform, openId);
        profileKeys.remove(profileKey);
        lastTicket = UUID.randomUUID().toString();
        return login(account);
    }

    public synchronized Result bindMobile(String mobile, String code) {
        if (current == null) {
            return fail(ERROR_NOT_LOGGED_IN, "not logged in");
        }
        if (!takeCode(mobile, code)) {
            return wrongCode();
        }
        Account owner = findByMobile(mobile);
        if (owner != null && owner != current) {
            return fail(ERROR_MOBILE_BOUND, "mobile is bound to another account");
        }
        current.mobile = normalize(mobile);
        lastTicket = UUID.randomUUID().toString();
        return ok(current);
    }

    /**
     * Checks a code sent to the mobile (null: the logged-in user's own) and gives a ticket for it.
     */
    public synchronized Result verifyCode(String mobile, String code) {
        Account account = mobile == null ? current : findByAccount(mobile);
        if (account == null || account.mobile == null) {
            return fail(ERROR_NO_ACCOUNT, "account not found");
        }
        if (!takeCode(account.mobile, code)) {
            return wrongCode();
        }
        String ticket = UUID.randomUUID().toString();
        tickets.put(ticket, account);
        lastTicket = ticket;
        return new Result(0, null, account, ticket);
    }

    public synchronized Result changeMobile(String mobile, String code, String ticket) {
        if (current == null) {
            return fail(ERROR_NOT_LOGGED_IN, "not logged in");
        }
        if (current.mobile != null && tickets.remove(ticket) != current) {
            return fail(ERROR_BAD_TICKET, "verify the current mobile first");
        }
        return bindMobile(mobile, code);
    }

    public synchronized boolean isMobileFree(String mobile) {
        Account owner = findByMobile(mobile);
        return owner == null || owner == current;
    }

    /**
     * With a ticket the password of the ticket's account is set; without, the logged-in user's old
     * password must match.
     */
    public synchronized Result changePassword(String oldPassword, String newPassword, String ticket) {
        Account account;
        if (ticket != null) {
            account = tickets.remove(ticket);
            if (account == null) {
                return fail(ERROR_BAD_TICKET, "ticket expired");
            }
        } else {
            account = current;
            if (account == null) {
                return fail(ERROR_NOT_LOGGED_IN, "not logged in");
            }
            if (account.password != null && !account.password.equals(oldPassword)) {
                return fail(ERROR_WRONG_PASSWORD, "wrong password");
            }
        }
        account.password = newPassword;
        // A reset by a verified code also signs the account in when nobody is.
        if (ticket != null && current == null) {
            return login(account);
        }
        return ok(account);
    }

    public synchronized Result updateUserInfo(String name, String avatarUrl) {
        if (current == null) {
            return fail(ERROR_NOT_LOGGED_IN, "not logged in");
        }
        if (name != null) {
            current.name = name;
        }
        if (avatarUrl != null) {
            current.avatarUrl = avatarUrl;
        }
        return ok(current);
    }

    /**
     * Updates the fields given by their keys ("name", "description", "avatar"); the others stay.
     */
    public synchronized Result updateUserInfo(Map<String, String> fields) {
        if (current == null) {
            return fail(ERROR_NOT_LOGGED_IN, "not logged in");
        }
        if (fields.containsKey("name")) {
            current.name = fields.get("name");
        }
        if (fields.containsKey("description")) {
            current.description = fields.get("description");
        }
        if (fields.containsKey("avatar")) {
            current.avatarUrl = fields.get("avatar");
        }
        return ok(current);
    }

    /**
     * Keeps a copy of the image file in the avatar store; the result's message is the copy's url.
     */
    public synchronized Result uploadAvatar(String path) {
        if (current == null) {
            return fail(ERROR_NOT_LOGGED_IN, "not logged in");
        }
        File source = new File(path);
        if (!source.isFile() || source.length() == 0) {
            return fail(ERROR_NO_FILE, "no image at " + path);
        }
        File dir = new File(System.getProperty("java.io.tmpdir"), "passport-avatars");
        File copy = new File(dir, current.userId + "-" + UUID.randomUUID() + ".jpg");
        try {
            dir.mkdirs();
            java.nio.file.Files.copy(source.toPath(), copy.toPath());
        } catch (IOException e) {
            return fail(ERROR_NO_FILE, e.getMessage());
        }
        return new Result(0, copy.toURI().toString(), current, null);
    }

    /**
     * A carrier vouches for the mobile of a SIM with a token that logs in or binds that mobile.
     */
    public synchronized String issueCarrierToken(String mobile) {
        String token = UUID.randomUUID().toString();
        carrierTokens.put(token, normalize(mobile));
        return token;
    }

    public synchronized Result carrierLogin(String token) {
        String mobile = carrierTokens.remove(token);
        if (mobile == null) {
            return fail(ERROR_BAD_TICKET, "carrier token expired");
        }
        Account account = findByMobile(mobile);
        if (account == null) {
            account = create();
            account.mobile = mobile;
        }
        return login(account);
    }

    public synchronized Result carrierBind(String token) {
        String mobile = carrierTokens.remove(token);
        if (mobile == null) {
            return fail(ERROR_BAD_TICKET, "carrier token expired");
        }
        if (current == null) {
            return fail(ERROR_NOT_LOGGED_IN, "not logged in");
        }
        Account owner = findByMobile(mobile);
        if (owner != null && owner != current) {
            return fail(ERROR_MOBILE_BOUND, "mobile is bound to another account");
        }
        current.mobile = mobile;
        lastTicket = UUID.randomUUID().toString();
        return ok(current);
    }

    /**
     * Another app on this device, signed in with the mobile's account, shares its session (and its
     * install id) for the login page to offer.
     */
    public synchronized void shareSession(String packageName, String mobile) {
        Account account = findByMobile(mobile);
        if (account == null) {
            account = create();
            account.mobile = normalize(mobile);
        }
        String session = UUID.randomUUID().toString();
        appSessions.put(packageName, new String[]{session, UUID.randomUUID().toString()});
        sharedSessions.put(session, account);
    }

    /**
     * The session and install id an app shares, null when it shares none.
     */
    public synchronized String[] sharedSession(String packageName) {
        return appSessions.get(packageName);
    }

    public synchronized Account sharedAccount(String session) {
        return sharedSessions.get(session);
    }

    public synchronized Result shareLogin(String session, String installId) {
        for (String[] shared : appSessions.values()) {
            if (shared[0].equals(session) && shared[1].equals(installId)) {
                return login(sharedSessions.get(session));
            }
        }
        return fail(ERROR_BAD_TICKET, "no shared session");
    }

    public Result error(int error, String message) {
        return new Result(error, message, null, null);
    }

    /**
     * The account that logged in on this device last, while nobody is logged in.
     */
    public synchronized Account deviceAccount() {
        return current == null ? deviceAccount : null;
    }

    /**
     * The ticket with which the device's last account logs in again.
     */
    public synchronized Result checkTrustDevice() {
        if (deviceAccount() == null) {
            return fail(ERROR_NO_ACCOUNT, "no account on this device");
        }
        return new Result(0, null, deviceAccount, deviceTicket);
    }

    public synchronized Result trustDeviceLogin(String ticket) {
        if (deviceAccount() == null || ticket == null || !ticket.equals(deviceTicket)) {
            return fail(ERROR_BAD_TICKET, "this device is not trusted");
        }
        return login(deviceAccount);
    }

    /**
     * A user who has a mobile must verify it by a code before changing it; one without gets the
     * ticket for a new mobile at once (needVerify true).
     */
    public synchronized Result checkNeedVerify() {
        if (current == null) {
            return fail(ERROR_NOT_LOGGED_IN, "not logged in");
        }
        Result r;
        if (current.mobile == null) {
            String ticket = UUID.randomUUID().toString();
            tickets.put(ticket, current);
            r = new Result(0, null, current, ticket);
            r.needVerify = true;
        } else {
            r = new Result(0, null, current, null);
        }
        return r;
    }

    /**
     * Sends a code to the logged-in user's own mobile, which the caller names.
     */
    public synchronized Result sendCodeToOwnMobile(String mobile, int type) {
        if (current == null) {
            return fail(ERROR_NOT_LOGGED_IN, "not logged in");
        }
        if (current.mobile == null || !current.mobile.equals(normalize(mobile))) {
            return fail(ERROR_NO_ACCOUNT, "not the mobile of this account");
        }
        return sendCode(mobile, type);
    }

    /**
     * A null email sends to the logged-in user's own.
     */
    public synchronized Result sendEmailCode(String email, int type) {
        if (email == null) {
            if (current == null || current.email == null) {
                return fail(ERROR_NOT_LOGGED_IN, "no email bound");
            }
            email = current.email;
        }
        return sendCode(email, type);
    }

    public synchronized Result verifyEmailCode(String email, String code) {
        Account account = email == null ? current : findByAccount(email);
        if (account == null || account.email == null) {
            return fail(ERROR_NO_ACCOUNT, "account not found");
        }
        if (!takeCode(account.email, code)) {
            return wrongCode();
        }
        String ticket = UUID.randomUUID().toString();
        tickets.put(ticket, account);
        lastTicket = ticket;
        return new Result(0, null, account, ticket);
    }

    /**
     * Forgets every account, code, ticket and the device's trust, as a fresh service.
     */
    public synchronized void reset() {
        accounts.clear();
        codes.clear();
        tickets.clear();
        profileKeys.clear();
        carrierTokens.clear();
        appSessions.clear();
        sharedSessions.clear();
        current = null;
        sessionKey = null;
        deviceAccount = null;
        deviceTicket = null;
        lastTicket = null;
    }

    public synchronized void logout() {
        current = null;
        sessionKey = null;
        sessionChanged();
    }
}
