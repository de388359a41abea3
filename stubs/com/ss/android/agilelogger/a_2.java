// Stand-in for the ALog (agile logger) SDK's config and its builder a_3: the level, file sizes,
// console and file switches, the log directory and the file name prefix.
package com.ss.android.agilelogger;

import android.content.Context;

import java.io.File;

public class a_2 {
    public Context context;
    public int level = 2;
    public int maxFileSize = 20 * 1024 * 1024;
    public int maxBufferSize = 2 * 1024 * 1024;
    public boolean enableFile = true;
    public boolean enableConsole = true;
    public String logDir;
    public String prefix;

    public static class a_3 {
        private final a_2 config = new a_2();

        public a_3(Context context) {
            config.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        /** Level: 2 verbose, 3 debug, 4 info, 5 warn, 6 error. */
        public a_3 c(int level) {
            config.level = level;
            return this;
        }

        public a_3 a(int maxFileSize) {
            config.maxFileSize = maxFileSize;
            return this;
        }

        public a_3 b(int maxBufferSize) {
            config.maxBufferSize = maxBufferSize;
            return this;
        }

        public a_3 b(boolean enableFile) {
            config.enableFile = enableFile;
            return this;
        }

        public a_3 a(boolean enableConsole) {
            config.enableConsole = enableConsole;
            return this;
        }

        public a_3 b(String logDir) {
            config.logDir = logDir;
            return this;
        }

        public a_3 a(String prefix) {
            config.prefix = prefix;
            return this;
        }

        /** A null directory becomes filesDir/logs. */
        public a_2 a() {
            if (config.logDir == null || config.logDir.isEmpty()) {
                config.logDir = new File(config.context.getFilesDir(), "logs").getAbsolutePath();
            }
            return config;
        }
    }
}
