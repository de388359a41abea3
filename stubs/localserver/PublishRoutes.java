/*
 * The server stand-in's publish paths (the app's artist backend):
 * - POST /artist/v1/post/{sticker,video,song,audio_effect,image,text_template} checks the work
 *   (a title, at least one tag, and the uploaded file the type needs), stores it and answers
 *   {"ret":0,...,"data":{"source":1,"resource_id":"<id>"}}; a work that fails the check gets a
 *   non-zero ret. GET /artist/v1/post/list lists the stored works.
 * - POST /artist/v1/tools/get_rec_tags {effect_type} answers the tags most used by works of that
 *   type; get_sug_tags {query,count} the known tags that start with the query; check_antidirt
 *   {words} whether a word is on the blocked list (POST /artist/v1/tools/blocked_words sets it);
 *   get_cv_tags {cvid,title,images} the most used tags, under the cvid sent or a new one.
 */
package localserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicLong;

final class PublishRoutes {
    private static final String[] TYPES = {"sticker", "video", "song", "audio_effect", "image", "text_template"};
    /** The type each path posts, as effect_type numbers them (the app's media kinds: 2 sticker or picture, 5 video, 4 song, 3 sound effect, 6 text template). */
    private static final int[] EFFECT_TYPES = {2, 5, 4, 3, 2, 6};

    private final List<JSONObject> works = new CopyOnWriteArrayList<>();
    private final Set<String> blockedWords = new CopyOnWriteArraySet<>();
    private final AtomicLong ids = new AtomicLong(7_100_000_000L);

    PublishRoutes(LocalServer server) {
        for (int i = 0; i < TYPES.length; i++) {
            String type = TYPES[i];
            int effectType = EFFECT_TYPES[i];
            route(server, "/artist/v1/post/" + type, request -> post(request, type, effectType));
        }
        route(server, "/artist/v1/post/list", request -> LocalServer.Response.json(200, new JSONArray(works).toString()));
        route(server, "/artist/v1/tools/get_rec_tags", request -> {
            JSONObject body = body(request);
            int effectType = body.optInt("effect_type", -1);
            return ok(new JSONObject().put("rec_tags", new JSONArray(topTags(effectType, 15))));
        });
        route(server, "/artist/v1/tools/get_sug_tags", request -> {
            JSONObject body = body(request);
            String query = body.optString("query");
            int count = body.optInt("count", 30);
            List<String> out = new ArrayList<>();
            for (String tag : topTags(-1, Integer.MAX_VALUE)) {
                if (out.size() < count && !query.isEmpty() && tag.startsWith(query)) {
                    out.add(tag);
                }
            }
            return ok(new JSONObject().put("sug_tags", new JSONArray(out)));
        });
        route(server, "/artist/v1/tools/check_antidirt", request -> {
            JSONObject body = body(request);
            Object words = body.opt("words");
            boolean hit = false;
            if (words instanceof JSONArray) {
                for (int i = 0; i < ((JSONArray) words).length(); i++) {
                    hit |= blockedWords.contains(((JSONArray) words).optString(i));
                }
            } else if (words != null) {
                hit = blockedWords.contains(words.toString());
            }
            return ok(new JSONObject().put("is_hit", hit));
        });
        route(server, "/artist/v1/tools/blocked_words", request -> {
            JSONArray words = body(request).optJSONArray("words");
            blockedWords.clear();
            for (int i = 0; words != null && i < words.length(); i++) {
                blockedWords.add(words.optString(i));
            }
            return ok(new JSONObject());
        });
        route(server, "/artist/v1/tools/get_cv_tags", request -> {
            JSONObject body = body(request);
            JSONArray images = body.optJSONArray("images");
            if (body.optString("cvid").isEmpty() && (images == null || images.length() == 0)) {
                return error(2, "no images");
            }
            String cvid = body.optString("cvid");
            return ok(new JSONObject()
                    .put("cv_tags", new JSONArray(topTags(-1, 5)))
                    .put("cvid", cvid.isEmpty() ? UUID.randomUUID().toString() : cvid));
        });
    }

    private interface JsonRoute {
        LocalServer.Response handle(LocalServer.Request request) throws JSONException;
    }

    private static void route(LocalServer server, String path, JsonRoute route) {
        server.route(path, request -> {
            try {
                return route.handle(request);
            } catch (JSONException e) {
                return LocalServer.Response.json(400, "{\"message\":\"bad json\"}");
            }
        });
    }

    private LocalServer.Response post(LocalServer.Request request, String type, int effectType) throws JSONException {
        JSONObject body = body(request);
        JSONArray tags = body.optJSONArray("tags");
        if (body.optString("title").isEmpty()) {
            return error(1, "title is empty");
        }
        if (tags == null || tags.length() == 0) {
            return error(1, "no tags");
        }
        String missing = missingFile(type, body);
        if (missing != null) {
            return error(1, missing + " is not uploaded");
        }
        String id = String.valueOf(ids.incrementAndGet());
        works.add(new JSONObject(body.toString()).put("type", type).put("effect_type", effectType).put("resource_id", id));
        return ok(new JSONObject().put("source", 1).put("resource_id", id));
    }

    /** The uploaded file a post of this type must name, or null when it names it. */
    private static String missingFile(String type, JSONObject body) {
        switch (type) {
            case "sticker":
            case "text_template":
                return uri(body.optJSONObject("icon"), "image_uri") ? null : "icon";
            case "video":
                return uri(body.optJSONObject("video"), "video_id") ? null : "video";
            case "song":
            case "audio_effect":
                return uri(body.optJSONObject("audio"), "audio_id") ? null : "audio";
            case "image":
                return uri(body.optJSONObject("large_image"), "image_uri") ? null : "large_image";
            default:
                return null;
        }
    }

    private static boolean uri(JSONObject part, String key) {
        return part != null && !part.optString(key).isEmpty();
    }

    /** The tags of the stored works (of one effect type, or all for -1), most used first. */
    private List<String> topTags(int effectType, int limit) {
        Map<String, Integer> counts = new HashMap<>();
        for (JSONObject work : works) {
            if (effectType >= 0 && work.optInt("effect_type") != effectType) {
                continue;
            }
            JSONArray tags = work.optJSONArray("tags");
            for (int i = 0; tags != null && i < tags.length(); i++) {
                counts.merge(tags.optString(i), 1, Integer::sum);
            }
        }
        List<String> out = new ArrayList<>(counts.keySet());
        out.sort((a, b) -> counts.get(b) - counts.get(a) != 0 ? counts.get(b) - counts.get(a) : a.compareTo(b));
        return out.size() > limit ? out.subList(0, limit) : out;
    }

    private static JSONObject body(LocalServer.Request request) {
        try {
            return new JSONObject(request.bodyText());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private static LocalServer.Response ok(JSONObject data) throws JSONException {
        return envelope(0, "success", data);
    }

    private static LocalServer.Response error(int ret, String message) throws JSONException {
        return envelope(ret, message, null);
    }

    private static LocalServer.Response envelope(int ret, String message, JSONObject data) throws JSONException {
        JSONObject json = new JSONObject()
                .put("ret", ret)
                .put("errmsg", message)
                .put("logid", UUID.randomUUID().toString().replace("-", ""))
                .put("systime", System.currentTimeMillis() / 1000);
        if (data != null) {
            json.put("data", data);
        }
        return LocalServer.Response.json(200, json.toString());
    }
}
