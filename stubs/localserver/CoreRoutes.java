/*
 * The server stand-in's core-component paths: remote settings and the event log.
 * - POST /service/settings/publish stores the settings the server hands out ({"settings": {...},
 *   "vid_info": {...}}); GET /service/settings/v3/ answers {"message":"success","data":{...}} with
 *   them and a ctx_infos token that counts the fetches.
 * - POST /service/2/app_log/ stores each posted event batch; GET of the same path lists them.
 */
package localserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

final class CoreRoutes {
    private volatile JSONObject settings = new JSONObject();
    private final AtomicInteger fetches = new AtomicInteger();
    private final List<String> appLogs = new CopyOnWriteArrayList<>();

    CoreRoutes(LocalServer server) {
        server.route("/service/settings/publish", request -> {
            try {
                settings = new JSONObject(request.bodyText());
                return LocalServer.Response.json(200, "{\"message\":\"success\"}");
            } catch (JSONException e) {
                return LocalServer.Response.json(400, "{\"message\":\"bad settings\"}");
            }
        });
        server.route("/service/settings/v3/", request -> {
            try {
                JSONObject data = new JSONObject();
                data.put("settings", settings.optJSONObject("settings") == null ? new JSONObject() : settings.optJSONObject("settings"));
                if (settings.has("vid_info")) {
                    data.put("vid_info", settings.getJSONObject("vid_info"));
                }
                data.put("ctx_infos", "ctx-" + fetches.incrementAndGet());
                return LocalServer.Response.json(200, new JSONObject().put("message", "success").put("data", data).toString());
            } catch (JSONException e) {
                return LocalServer.Response.json(500, "{\"message\":\"" + e + "\"}");
            }
        });
        server.route("/service/2/app_log/", request -> {
            if ("POST".equals(request.method)) {
                appLogs.add(request.bodyText());
                return LocalServer.Response.json(200, "{\"message\":\"success\",\"magic_tag\":\"ss_app_log\"}");
            }
            return LocalServer.Response.json(200, new JSONArray(appLogs).toString());
        });
    }
}
