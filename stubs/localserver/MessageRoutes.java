/*
 * The server stand-in's message-centre paths: a POST of a message (its JSON) to
 * /artist/v1/message/add holds it for the user its "user_id" names, or for the signed-in user (the
 * passport stand-in's session) when it names none; a POST to /artist/v1/message/unread_count
 * answers {"ret":"0","errmsg":"success","data":{"count":N}} with the number of messages held for
 * the signed-in user, and ret 1001 when nobody is signed in. The signed-in user is the passport
 * stand-in's session, or, for an app in another process, the one its POST to /passport/session names.
 */
package localserver;

import com.bytedance.sdk.account.impl.PassportServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

final class MessageRoutes {
    /** user id -> the messages held for that user, in the order posted. */
    private final Map<String, List<JSONObject>> messages = new ConcurrentHashMap<>();

    /** Who is signed in on the device, as the passport stand-in of an app in another process tells it. */
    private volatile String deviceUser = "";

    MessageRoutes(LocalServer server) {
        server.route("/passport/session", request -> {
            try {
                deviceUser = new JSONObject(request.bodyText()).optString("user_id");
                return LocalServer.Response.json(200, ArtistRoutes.answer("0", "success", null));
            } catch (JSONException e) {
                return LocalServer.Response.json(400, ArtistRoutes.answer("1", "bad session", null));
            }
        });
        server.route("/artist/v1/message/add", request -> {
            try {
                JSONObject message = new JSONObject(request.bodyText());
                String user = message.optString("user_id", signedInUser());
                if (user == null || user.isEmpty()) {
                    return LocalServer.Response.json(200, ArtistRoutes.answer("1001", "no user", null));
                }
                messages.computeIfAbsent(user, u -> new CopyOnWriteArrayList<>()).add(message);
                return LocalServer.Response.json(200, ArtistRoutes.answer("0", "success", null));
            } catch (JSONException e) {
                return LocalServer.Response.json(400, ArtistRoutes.answer("1", "bad message: " + e.getMessage(), null));
            }
        });
        server.route("/artist/v1/message/unread_count", request -> {
            String user = signedInUser();
            if (user == null) {
                return LocalServer.Response.json(200, ArtistRoutes.answer("1001", "not logged in", null));
            }
            int count = messages.getOrDefault(user, List.of()).size();
            return LocalServer.Response.json(200, ArtistRoutes.answer("0", "success", data(count)));
        });
    }

    private String signedInUser() {
        PassportServer.Account account = PassportServer.get().current();
        return account != null ? String.valueOf(account.userId) : deviceUser.isEmpty() ? null : deviceUser;
    }

    private static JSONObject data(int count) {
        try {
            return new JSONObject().put("count", count);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
