/*
 * The server stand-in's JS bridge auth paths: a partner's grant is registered with a POST of
 * {"client_id", "domain", "call": [...], "info": [...], "event": [...]} to /jsb/auth/client;
 * GET /jsb/auth/config?partner_domain=&client_id= answers {"message":"success","data":{call, info,
 * event}} when the client id is registered for that domain or one of its subdomains, else
 * {"message":"no grant"}.
 */
package localserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class BridgeAuthRoutes {
    private final Map<String, JSONObject> grants = new ConcurrentHashMap<>();

    BridgeAuthRoutes(LocalServer server) {
        server.route("/jsb/auth/client", request -> {
            try {
                JSONObject grant = new JSONObject(request.bodyText());
                String clientId = grant.optString("client_id");
                if (clientId.isEmpty() || grant.optString("domain").isEmpty()) {
                    return LocalServer.Response.json(400, "{\"message\":\"client_id and domain needed\"}");
                }
                grants.put(clientId, grant);
                return LocalServer.Response.json(200, "{\"message\":\"success\"}");
            } catch (JSONException e) {
                return LocalServer.Response.json(400, "{\"message\":\"bad grant\"}");
            }
        });
        server.route("/jsb/auth/config", request -> {
            JSONObject grant = grants.get(String.valueOf(request.query.get("client_id")));
            String domain = String.valueOf(request.query.get("partner_domain"));
            if (grant == null || !(domain.equals(grant.optString("domain"))
                    || domain.endsWith("." + grant.optString("domain")))) {
                return LocalServer.Response.json(200, "{\"message\":\"no grant\"}");
            }
            JSONObject data = new JSONObject();
            try {
                data.put("call", grant.optJSONArray("call"));
                data.put("info", grant.optJSONArray("info"));
                data.put("event", grant.optJSONArray("event"));
            } catch (JSONException ignored) {
            }
            return LocalServer.Response.json(200, "{\"message\":\"success\",\"data\":" + data + "}");
        });
    }
}
