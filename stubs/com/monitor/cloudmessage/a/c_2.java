// Stand-in for the cloud-command log-fetch consumer, which the app implements: a(start, end,
// extra) the log files of a range, a() the result of the last fetch.
package com.monitor.cloudmessage.a;

import org.json.JSONObject;

import java.util.List;

public interface c_2 {
    com.monitor.cloudmessage.b.c_2 a();

    List<String> a(long startTime, long endTime, JSONObject extra);
}
