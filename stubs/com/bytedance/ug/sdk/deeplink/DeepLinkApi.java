// Stand-in for the deep-link (UG) SDK: once set up, it reads the clipboard (when every host callback
// confirms privacy) and hands a text that starts with one of the app's schemes to the app; a link to
// one of the app-link hosts (an activity opened by it, or one the app hands over) goes to the
// app-link callback as the app's schema: its path and query under the app's first scheme.
package com.bytedance.ug.sdk.deeplink;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.ug.sdk.deeplink.callback.CallBackForHost;

import java.util.List;

public final class DeepLinkApi {
    private static volatile DeepLinkDependAbility ability;
    private static volatile boolean debug;
    private static volatile boolean clearCacheInBackground;

    private DeepLinkApi() {
    }

    public static void setDebug(boolean value) {
        debug = value;
    }

    public static void allowClearCacheWhenEnterBackground() {
        clearCacheInBackground = true;
    }

    public static void init(DeepLinkDependAbility dependAbility) {
        ability = dependAbility;
        dependAbility.application.registerActivityLifecycleCallbacks(new AppLinkWatcher());
        if (dependAbility.autoCheck) {
            long delay = dependAbility.depend == null ? 0 : dependAbility.depend.delayMillis();
            new Handler(Looper.getMainLooper()).postDelayed(DeepLinkApi::checkClipboard, delay);
        }
    }

    /** Reads the clipboard on the main thread. */
    public static void checkSchemeAsync() {
        new Handler(Looper.getMainLooper()).post(DeepLinkApi::checkClipboard);
    }

    private static boolean privacyConfirmed(DeepLinkDependAbility current) {
        for (CallBackForHost callback : current.hostCallbacks) {
            if (!callback.isConfirmedPrivacy()) {
                return false;
            }
        }
        return true;
    }

    private static void checkClipboard() {
        DeepLinkDependAbility current = ability;
        if (current == null || current.depend == null || !privacyConfirmed(current)) {
            return;
        }
        ClipboardManager clipboard =
                (ClipboardManager) current.application.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard == null ? null : clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return;
        }
        String text = clip.getItemAt(0).getText().toString().trim();
        for (String scheme : current.depend.getSchemeList()) {
            if (text.startsWith(scheme + "://")) {
                if (debug) {
                    current.depend.logD("DeepLinkApi", "clipboard schema " + text);
                }
                if (current.depend.dealWithClipboard(true, text)) {
                    // a schema is used once
                    clipboard.setPrimaryClip(ClipData.newPlainText("", ""));
                }
                return;
            }
        }
    }

    /**
     * Hands an app link of one of the callback's hosts to the callback as the app's schema
     * (https://host/main/web?a=b as scheme://main/web?a=b); false for any other link, or before
     * set-up.
     */
    public static boolean dealWithAppLink(Uri link) {
        DeepLinkDependAbility current = ability;
        if (current == null || current.appLinkCallback == null || current.depend == null || link == null) {
            return false;
        }
        String scheme = link.getScheme();
        List<String> schemes = current.depend.getSchemeList();
        if (!("https".equals(scheme) || "http".equals(scheme)) || schemes == null || schemes.isEmpty()
                || !current.appLinkCallback.getHostList().contains(link.getHost())) {
            return false;
        }
        String path = link.getEncodedPath() == null ? "" : link.getEncodedPath().replaceFirst("^/+", "");
        String query = link.getEncodedQuery();
        String schema = schemes.get(0) + "://" + path + (query == null ? "" : "?" + query);
        if (debug) {
            current.depend.logD("DeepLinkApi", "app link " + link + " as " + schema);
        }
        return current.appLinkCallback.dealWithSchema(schema);
    }

    private static final class AppLinkWatcher implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            DeepLinkDependAbility current = ability;
            Intent intent = activity.getIntent();
            if (current == null || current.appLinkCallback == null || intent == null
                    || !Intent.ACTION_VIEW.equals(intent.getAction()) || intent.getData() == null) {
                return;
            }
            if (current.forbiddenActivities != null
                    && current.forbiddenActivities.contains(activity.getClass().getName())) {
                return;
            }
            dealWithAppLink(intent.getData());
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
