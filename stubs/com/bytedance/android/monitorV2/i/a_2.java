// Stand-in for the hybrid monitor's view registry: a view is monitored with its settings; with
// blank-screen detection on "detect_when_detach", leaving the window measures how much of the view
// shows nothing (no visible child) and uploads it as "blank_screen".
package com.bytedance.android.monitorV2.i;

import android.view.View;
import android.view.ViewGroup;

import com.bytedance.android.monitorV2.lynx.b.b_2;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.WeakHashMap;

public final class a_2 {
    private static final Map<View, b_2> CONFIGS = new WeakHashMap<>();

    private a_2() {
    }

    public static synchronized b_2 config(View view) {
        return CONFIGS.get(view);
    }

    public static synchronized void a(View view, b_2 config) {
        CONFIGS.put(view, config);
        if (config.b && "detect_when_detach".equals(config.detectWhen)) {
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    detect(v, config);
                }
            });
        }
    }

    private static void detect(View view, b_2 config) {
        long start = System.currentTimeMillis();
        float blank = 1f;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (group.getChildAt(i).getVisibility() == View.VISIBLE) {
                    blank = 0f;
                    break;
                }
            }
        }
        if (config.g != null) {
            config.g.a(view, "detect_when_detach", start, System.currentTimeMillis());
            config.g.a(view, "detect_when_detach", blank);
        }
        if (config.uploader != null) {
            try {
                JSONObject category = new JSONObject().put("biz_id", config.bizId).put("blank_percent", blank);
                config.uploader.upload("blank_screen", blank > 0f ? 1 : 0, category, null);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
