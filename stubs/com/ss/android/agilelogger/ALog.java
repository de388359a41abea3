// Stand-in for the ALog (agile logger) SDK: lines at or above the configured level go to logcat
// and to buffered ".hot" files under the configured directory, named
// <prefix>_<process>_<pid>_<start millis>_1.hot (":" in the process name written "-").
package com.ss.android.agilelogger;

import android.app.Application;
import android.os.Process;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ALog {
    public static a_2 sConfig;
    private static boolean debug;
    private static File currentFile;
    private static final StringBuilder buffer = new StringBuilder();

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static synchronized void init(a_2 config) {
        sConfig = config;
        currentFile = null;
        buffer.setLength(0);
    }

    public static void v(String tag, String msg) {
        write(Log.VERBOSE, "V", tag, msg, null);
    }

    public static void d(String tag, String msg) {
        write(Log.DEBUG, "D", tag, msg, null);
    }

    public static void i(String tag, String msg) {
        write(Log.INFO, "I", tag, msg, null);
    }

    public static void w(String tag, String msg) {
        write(Log.WARN, "W", tag, msg, null);
    }

    public static void w(String tag, String msg, Throwable tr) {
        write(Log.WARN, "W", tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        write(Log.ERROR, "E", tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable tr) {
        write(Log.ERROR, "E", tag, msg, tr);
    }

    public static void e(String tag, Throwable tr) {
        write(Log.ERROR, "E", tag, "", tr);
    }

    private static synchronized void write(int priority, String level, String tag, String msg, Throwable tr) {
        a_2 config = sConfig;
        if (config != null && priority < config.level) {
            return;
        }
        String text = tr == null ? msg : msg + '\n' + Log.getStackTraceString(tr);
        if (config == null || config.enableConsole || debug) {
            Log.println(priority, tag, text);
        }
        if (config == null || !config.enableFile) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        buffer.append(time).append(' ').append(level).append('/').append(tag).append(": ").append(text).append('\n');
        if (buffer.length() >= config.maxBufferSize) {
            flushLocked();
        }
    }

    public static synchronized void flush() {
        flushLocked();
    }

    private static void flushLocked() {
        a_2 config = sConfig;
        if (config == null || buffer.length() == 0) {
            return;
        }
        File file = currentFile;
        if (file == null || file.length() >= config.maxFileSize) {
            File dir = new File(config.logDir);
            dir.mkdirs();
            String process = Application.getProcessName();
            if (process == null || process.isEmpty()) {
                process = config.context.getPackageName();
            }
            String prefix = config.prefix == null || config.prefix.isEmpty() ? "alog" : config.prefix;
            file = new File(dir, prefix + "_" + process.replace(':', '-') + "_" + Process.myPid() + "_"
                    + System.currentTimeMillis() + "_1.hot");
            currentFile = file;
        }
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            out.write(buffer.toString().getBytes(StandardCharsets.UTF_8));
            buffer.setLength(0);
        } catch (IOException e) {
            Log.e("ALog", "write failed", e);
        }
    }

    /** The log files last written between the two times (millis), oldest first. */
    public static List<String> getALogFiles(long startTime, long endTime) {
        flush();
        List<String> result = new ArrayList<>();
        a_2 config = sConfig;
        if (config == null) {
            return result;
        }
        File[] files = new File(config.logDir).listFiles();
        if (files == null) {
            return result;
        }
        java.util.Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        for (File file : files) {
            long modified = file.lastModified();
            if (file.getName().endsWith(".hot") && modified >= startTime && modified <= endTime) {
                result.add(file.getAbsolutePath());
            }
        }
        return result;
    }
}
