/*
 * Stand-in for the upload backend behind the uploader (heycan uploader/ and the bduploader SDK
 * stand-in): issues upload tokens that expire, takes uploaded files only with a live token, stores
 * them under a new key and serves them back by key.
 */
package localserver;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class UploaderRoutes {
    private static final long TOKEN_LIFETIME_MS = 60 * 60 * 1000L;

    /** access key -> its token */
    private final Map<String, Token> tokens = new ConcurrentHashMap<>();
    /** key -> stored file */
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();

    private static final class Token {
        final String sessionToken;
        final String spaceName;
        final long expiresAt;

        Token(String sessionToken, String spaceName, long expiresAt) {
            this.sessionToken = sessionToken;
            this.spaceName = spaceName;
            this.expiresAt = expiresAt;
        }
    }

    UploaderRoutes(LocalServer server) {
        server.route("/artist/v2/tools/get_upload_token", this::token);
        server.route("/bduploader/upload", this::upload);
        server.route("/bduploader/object", this::object);
    }

    private LocalServer.Response token(LocalServer.Request request) {
        Matcher scene = Pattern.compile("\"scene\"\\s*:\\s*(\\d+)").matcher(request.bodyText());
        if (!scene.find()) {
            return LocalServer.Response.json(400, "{\"status_code\":1,\"message\":\"no scene\"}");
        }
        String accessKey = "AK" + UUID.randomUUID().toString().replace("-", "");
        long expiresAt = System.currentTimeMillis() + TOKEN_LIFETIME_MS;
        Token token = new Token(UUID.randomUUID().toString(), "heycan-scene-" + scene.group(1), expiresAt);
        tokens.put(accessKey, token);
        // the app reads this local time without a zone
        String expired = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date(expiresAt));
        return LocalServer.Response.json(200, "{\"status_code\":0,\"data\":{"
                + "\"access_key_id\":\"" + accessKey + "\","
                + "\"secret_access_key\":\"" + UUID.randomUUID() + "\","
                + "\"session_token\":\"" + token.sessionToken + "\","
                + "\"space_name\":\"" + token.spaceName + "\","
                + "\"expired_time\":\"" + expired + "\"}}");
    }

    private LocalServer.Response upload(LocalServer.Request request) {
        Token token = tokens.get(String.valueOf(request.header("X-Access-Key")));
        if (token == null || !token.sessionToken.equals(request.header("X-Session-Token"))
                || System.currentTimeMillis() > token.expiresAt) {
            return LocalServer.Response.json(401, "{\"message\":\"invalid upload token\"}");
        }
        if (!token.spaceName.equals(request.header("X-Space-Name"))) {
            return LocalServer.Response.json(403, "{\"message\":\"wrong space\"}");
        }
        if (request.body.length == 0) {
            return LocalServer.Response.json(400, "{\"message\":\"empty file\"}");
        }
        String key = token.spaceName + "/" + UUID.randomUUID().toString().replace("-", "");
        objects.put(key, request.body);
        String vid = "v0" + UUID.randomUUID().toString().replace("-", "").substring(0, 20);
        return LocalServer.Response.json(200, "{\"key\":\"" + key + "\",\"vid\":\"" + vid + "\"}");
    }

    private LocalServer.Response object(LocalServer.Request request) {
        byte[] body = objects.get(String.valueOf(request.query.get("key")));
        return body == null
                ? LocalServer.Response.json(404, "{\"message\":\"no such key\"}")
                : new LocalServer.Response(200, "application/octet-stream", body);
    }
}
