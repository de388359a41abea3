/*
 * Part of the stand-in for the bduploader SDK: the transfer both uploaders share. It posts the
 * file with the upload token to the local server stand-in the app talks to (whatever upload
 * domain was set, no upload ever leaves the machine) and reports the bytes sent as a percentage.
 */
package com.ss.bduploader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

final class LocalUpload {
    interface Progress {
        void onProgress(int percent);
    }

    /** The server refused the upload; code is its HTTP status. */
    static final class Refused extends Exception {
        final int code;

        Refused(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    String path;
    String objectType = "image";
    String accessKey;
    String sessionToken;
    String spaceName;
    int connectTimeoutMs = 5000;
    int readTimeoutMs = 40000;
    volatile boolean stopped;

    /** Sends the file and returns the server's answer, with "key" and "vid". */
    JSONObject send(Progress progress) throws IOException, Refused {
        File file = new File(path);
        HttpURLConnection connection = (HttpURLConnection) new URL(
                localserver.LocalServer.url() + "/bduploader/upload").openConnection();
        connection.setConnectTimeout(connectTimeoutMs);
        connection.setReadTimeout(readTimeoutMs);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("X-Access-Key", accessKey);
        connection.setRequestProperty("X-Session-Token", sessionToken);
        connection.setRequestProperty("X-Space-Name", spaceName);
        connection.setRequestProperty("X-Object-Type", objectType);
        connection.setFixedLengthStreamingMode(file.length());
        try (InputStream in = new FileInputStream(file); OutputStream out = connection.getOutputStream()) {
            byte[] buffer = new byte[64 * 1024];
            long sent = 0;
            int lastPercent = -1;
            for (int n; (n = in.read(buffer)) > 0; ) {
                if (stopped) {
                    connection.disconnect();
                    throw new IOException("stopped");
                }
                out.write(buffer, 0, n);
                sent += n;
                int percent = (int) (sent * 100 / Math.max(1, file.length()));
                if (percent != lastPercent) {
                    lastPercent = percent;
                    progress.onProgress(percent);
                }
            }
        }
        int status = connection.getResponseCode();
        InputStream body = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        String text = body == null ? "" : new String(body.readAllBytes(), StandardCharsets.UTF_8);
        try {
            JSONObject answer = new JSONObject(text.isEmpty() ? "{}" : text);
            if (status != 200) {
                throw new Refused(status, answer.optString("message", "HTTP " + status));
            }
            return answer;
        } catch (JSONException e) {
            throw new IOException("bad answer: " + text, e);
        }
    }
}
