/*
 * The server stand-in's artist effect paths: an effect (the JSON of one resource) is added to a
 * category with a POST to /artist/v1/effect/add_resource?category_id=N; a POST of
 * {"category_id","offset","count"} to /artist/v1/effect/get_resources_by_category_id, with the
 * app's aid in the query, answers {"ret":"0","errmsg":"success","data":{"effect_item_list":[...],
 * "has_more","next_offset"}} with that page of the category's resources, in the order added; a call
 * without aid answers ret 1001, a body without category_id ret 1002.
 */
package localserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

final class ArtistRoutes {
    private final Map<Integer, List<JSONObject>> categories = new ConcurrentHashMap<>();

    ArtistRoutes(LocalServer server) {
        server.route("/artist/v1/effect/add_resource", request -> {
            try {
                int category = Integer.parseInt(request.query.get("category_id"));
                categories.computeIfAbsent(category, c -> new CopyOnWriteArrayList<>()).add(new JSONObject(request.bodyText()));
                return LocalServer.Response.json(200, answer("0", "success", null));
            } catch (JSONException | NumberFormatException e) {
                return LocalServer.Response.json(400, answer("1", "bad resource: " + e.getMessage(), null));
            }
        });
        server.route("/artist/v1/effect/get_resources_by_category_id", request -> {
            if (request.query.get("aid") == null) {
                return LocalServer.Response.json(200, answer("1001", "aid missing", null));
            }
            try {
                JSONObject params = new JSONObject(request.bodyText());
                if (!params.has("category_id")) {
                    return LocalServer.Response.json(200, answer("1002", "category_id missing", null));
                }
                List<JSONObject> all = categories.getOrDefault(params.getInt("category_id"), List.of());
                int offset = Math.max(0, params.optInt("offset", 0));
                int end = Math.min(all.size(), offset + Math.max(0, params.optInt("count", all.size())));
                JSONArray page = new JSONArray();
                for (int i = offset; i < end; i++) {
                    page.put(all.get(i));
                }
                JSONObject data = new JSONObject().put("effect_item_list", page)
                        .put("has_more", end < all.size()).put("next_offset", end);
                return LocalServer.Response.json(200, answer("0", "success", data));
            } catch (JSONException e) {
                return LocalServer.Response.json(400, answer("1", "bad params: " + e.getMessage(), null));
            }
        });
    }

    /** The artist API's answer: {"ret", "errmsg", "data"}. */
    static String answer(String ret, String errmsg, JSONObject data) {
        try {
            JSONObject answer = new JSONObject().put("ret", ret).put("errmsg", errmsg);
            if (data != null) {
                answer.put("data", data);
            }
            return answer.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
