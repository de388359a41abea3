/*
 * The server stand-in's core-component paths: remote settings and the event log.
 * - POST /service/settings/publish stores the settings the server hands out ({"settings": {...},
 *   "vid_info": {...}}); GET /service/settings/v3/ answers {"message":"success","data":{...}} with
 *   them and a ctx_infos token that counts the fetches.
 * - POST /service/2/app_log/ stores each posted event batch; GET of the same path lists them.
 * - POST /service/2/device_register/ registers the device its header names by openudid and
 *   answers its device_id and install_id (the same ones on every later register).
 * - POST /cloudpush/update_sender/ registers a device for push (its common params) and answers a
 *   token for it.
 * - POST /monitor/collect/ and /monitor/collect/c/logcollect store each APM report and log upload
 *   (the log files' names and text), each path its own; GET of the same path lists them.
 */
package localserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

final class CoreRoutes {
    private volatile JSONObject settings = new JSONObject();
    private final AtomicInteger fetches = new AtomicInteger();
    private final List<String> appLogs = new CopyOnWriteArrayList<>();
    private final Map<String, String[]> devices = new ConcurrentHashMap<>();
    private final Map<String, List<Object>> monitorReports = new ConcurrentHashMap<>();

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
        server.route("/service/2/device_register/", request -> {
            try {
                String udid = new JSONObject(request.bodyText()).getJSONObject("header").getString("openudid");
                String[] ids = devices.computeIfAbsent(udid, u -> new String[]{
                        String.valueOf(7_000_000_000L + devices.size()), String.valueOf(9_000_000_000L + devices.size())});
                return LocalServer.Response.json(200, new JSONObject().put("device_id", ids[0])
                        .put("install_id", ids[1]).toString());
            } catch (JSONException e) {
                return LocalServer.Response.json(400, "{\"message\":\"no openudid\"}");
            }
        });
        server.route("/cloudpush/update_sender/", request -> {
            try {
                JSONObject params = new JSONObject(request.bodyText());
                String token = "push-" + Integer.toHexString((params.optString("device_id") + params.optString("aid")).hashCode());
                return LocalServer.Response.json(200, new JSONObject().put("message", "success").put("token", token).toString());
            } catch (JSONException e) {
                return LocalServer.Response.json(400, "{\"message\":\"bad params\"}");
            }
        });
        LocalServer.Route monitor = request -> {
            List<Object> reports = monitorReports.computeIfAbsent(request.path, p -> new CopyOnWriteArrayList<>());
            if ("POST".equals(request.method)) {
                try {
                    reports.add(new JSONObject(request.bodyText()));
                } catch (JSONException e) {
                    reports.add(request.bodyText());
                }
                return LocalServer.Response.json(200, "{\"message\":\"success\"}");
            }
            try {
                return LocalServer.Response.json(200, new JSONArray(reports).toString(2));
            } catch (JSONException e) {
                return LocalServer.Response.json(500, "{\"message\":\"" + e + "\"}");
            }
        };
        server.route("/monitor/collect/", monitor);
        server.route("/monitor/collect/c/logcollect", monitor);
        server.route("/service/2/app_log/", request -> {
            if ("POST".equals(request.method)) {
                appLogs.add(request.bodyText());
                return LocalServer.Response.json(200, "{\"message\":\"success\",\"magic_tag\":\"ss_app_log\"}");
            }
            return LocalServer.Response.json(200, new JSONArray(appLogs).toString());
        });
    }
}
