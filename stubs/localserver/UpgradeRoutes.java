/*
 * The server stand-in's upgrade paths: a release is published with a POST of its version info
 * (the fields the version check answers with) to /check_version/release and of its package bytes
 * to /upgrade/package; GET /check_version/v6/ answers {"message":"success","data":{...}} with the
 * release when its real_version_code is above the caller's update_version_code, else an empty
 * data object; GET /upgrade/package serves the bytes.
 */
package localserver;

import org.json.JSONException;
import org.json.JSONObject;

final class UpgradeRoutes {
    private volatile JSONObject release;
    private volatile byte[] packageBytes = new byte[0];

    UpgradeRoutes(LocalServer server) {
        server.route("/check_version/release", request -> {
            try {
                release = new JSONObject(request.bodyText());
                return LocalServer.Response.json(200, "{\"message\":\"success\"}");
            } catch (JSONException e) {
                return LocalServer.Response.json(400, "{\"message\":\"bad release\"}");
            }
        });
        server.route("/check_version/v6/", request -> {
            JSONObject current = release;
            String data = "{}";
            if (current != null) {
                int have = parse(request.query.get("update_version_code"));
                if (parse(current.optString("real_version_code")) > have) {
                    data = current.toString();
                }
            }
            return LocalServer.Response.json(200, "{\"message\":\"success\",\"data\":" + data + "}");
        });
        server.route("/upgrade/package", request -> {
            if ("POST".equals(request.method)) {
                packageBytes = request.body;
                return LocalServer.Response.json(200, "{\"message\":\"success\"}");
            }
            return new LocalServer.Response(200, "application/vnd.android.package-archive", packageBytes);
        });
    }

    private static int parse(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
