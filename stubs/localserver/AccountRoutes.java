/*
 * The server stand-in's account-binding paths (the other apps bound to a signed-in user):
 * - POST /artist/v1/account/bind {ticket, app_id}: binds the account the other app's one-use
 *   ticket stands for to the signed-in user (the passport stand-in's session) and answers
 *   {"ret":0,"errmsg":"success","data":{"bind_map":{"<app_id>":{"uid":...}}}}; ret 4005 for a used
 *   or empty ticket, 4002 when the user already has an account of that app bound.
 * - POST /artist/v1/account/cancel_bind {app_id}: unbinds it; ret 4003 when none is bound.
 * - POST /artist/v1/account/mget_user_info {bind_app_ids, user_ids}: answers
 *   data.user_info_list = [{user_id, bind_map: {<app_id>: {uid}}}], one entry per user, with
 *   the requested apps that are bound.
 */
package localserver;

import com.bytedance.sdk.account.impl.PassportServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

final class AccountRoutes {
    /** user id -> (app id -> the other app's uid). */
    private final Map<String, Map<String, String>> bindings = new ConcurrentHashMap<>();
    private final Set<String> usedTickets = ConcurrentHashMap.newKeySet();
    private final AtomicLong nextUid = new AtomicLong(6_000_000_000L);

    AccountRoutes(LocalServer server) {
        server.route("/artist/v1/account/bind", request -> handle(request, true));
        server.route("/artist/v1/account/cancel_bind", request -> handle(request, false));
        server.route("/artist/v1/account/mget_user_info", request -> {
            try {
                JSONObject body = new JSONObject(request.bodyText());
                JSONArray apps = body.optJSONArray("bind_app_ids");
                JSONArray users = body.optJSONArray("user_ids");
                JSONArray list = new JSONArray();
                for (int u = 0; users != null && u < users.length(); u++) {
                    Map<String, String> bound = bindings.get(users.getString(u));
                    JSONObject userMap = new JSONObject();
                    for (int a = 0; bound != null && apps != null && a < apps.length(); a++) {
                        String uid = bound.get(apps.getString(a));
                        if (uid != null) {
                            userMap.put(apps.getString(a), new JSONObject().put("uid", uid));
                        }
                    }
                    list.put(new JSONObject().put("user_id", users.getString(u)).put("bind_map", userMap));
                }
                return ok(new JSONObject().put("user_info_list", list));
            } catch (JSONException e) {
                return fail(400, -1, "bad request");
            }
        });
    }

    private LocalServer.Response handle(LocalServer.Request request, boolean bind) throws java.io.IOException {
        PassportServer.Account account = PassportServer.get().current();
        if (account == null) {
            return fail(401, 1, "not logged in");
        }
        try {
            JSONObject body = new JSONObject(request.bodyText());
            String appId = body.optString("app_id");
            Map<String, String> bound = bindings.computeIfAbsent(String.valueOf(account.userId), k -> new ConcurrentHashMap<>());
            if (!bind) {
                return bound.remove(appId) == null ? fail(200, 4003, "not bound") : ok(new JSONObject());
            }
            String ticket = body.optString("ticket");
            if (ticket.isEmpty() || !usedTickets.add(ticket)) {
                return fail(200, 4005, "invalid ticket");
            }
            if (bound.containsKey(appId)) {
                return fail(200, 4002, "already bound");
            }
            String uid = String.valueOf(nextUid.incrementAndGet());
            bound.put(appId, uid);
            return ok(new JSONObject().put("bind_map", new JSONObject().put(appId, new JSONObject().put("uid", uid))));
        } catch (JSONException e) {
            return fail(400, -1, "bad request");
        }
    }

    private static LocalServer.Response ok(JSONObject data) throws JSONException {
        return LocalServer.Response.json(200, new JSONObject().put("ret", 0).put("errmsg", "success").put("data", data).toString());
    }

    private static LocalServer.Response fail(int status, int ret, String message) {
        try {
            return LocalServer.Response.json(status, new JSONObject().put("ret", ret).put("errmsg", message).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
