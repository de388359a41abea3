// Stand-in for the package store's file helpers: whether a channel's package is on disk under the
// root (<root>/<channel> holds a file), and the channels stored under an access key with their
// versions (<root>/<accessKey>/<channel>/<version>, the highest number).
package com.bytedance.geckox.utils;

import android.util.Pair;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class l {
    private l() {
    }

    public static boolean a(File root, String appVersion, String channel) {
        if (channel == null || channel.isEmpty()) {
            return false;
        }
        String[] files = new File(root, channel).list();
        return files != null && files.length > 0;
    }

    public static List<Pair<String, Long>> a(File root, String accessKey) {
        List<Pair<String, Long>> channels = new ArrayList<>();
        File[] dirs = new File(root, accessKey).listFiles(File::isDirectory);
        if (dirs == null) {
            return channels;
        }
        for (File dir : dirs) {
            long version = 0;
            String[] names = dir.list();
            for (String name : names == null ? new String[0] : names) {
                try {
                    version = Math.max(version, Long.parseLong(name));
                } catch (NumberFormatException ignored) {
                    // not a version folder
                }
            }
            channels.add(new Pair<>(dir.getName(), version));
        }
        return channels;
    }
}
