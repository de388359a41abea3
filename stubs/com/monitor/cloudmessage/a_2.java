// Stand-in for the cloud-command dispatcher: a(consumer) registers a log-fetch consumer;
// onCommand(command) runs a command as it arrives from the server ({"type":"log", "start",
// "end"}, times as the consumer takes them): each consumer lists its files, and each file's name
// and size are reported as the APM log "cloud_log_fetch" with the consumer's result.
package com.monitor.cloudmessage;

import com.monitor.cloudmessage.a.c_2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class a_2 {
    private static final List<c_2> consumers = new CopyOnWriteArrayList<>();

    public static void a(c_2 consumer) {
        consumers.add(consumer);
    }

    public static void onCommand(JSONObject command) throws JSONException {
        if (!"log".equals(command.optString("type"))) {
            return;
        }
        for (c_2 consumer : consumers) {
            List<String> files = consumer.a(command.optLong("start"), command.optLong("end"), command.optJSONObject("extra"));
            com.monitor.cloudmessage.b.c_2 status = consumer.a();
            JSONArray list = new JSONArray();
            for (String path : files) {
                list.put(new JSONObject().put("name", new File(path).getName()).put("size", new File(path).length()));
            }
            JSONObject item = new JSONObject().put("command_id", command.optString("id"))
                    .put("success", status.success).put("message", status.message).put("files", list);
            com.bytedance.apm.b_2.a("cloud_log_fetch", item);
        }
    }
}
