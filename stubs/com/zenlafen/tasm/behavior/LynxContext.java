// Stand-in for the template engine's per-view context: the Android context its elements are built
// with, the template url, the event emitter the elements send page events through, and the screen
// metrics.
package com.zenlafen.tasm.behavior;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.DisplayMetrics;

import com.zenlafen.tasm.b.c;

import java.util.ArrayList;
import java.util.List;

public class LynxContext extends ContextWrapper {
    /** Hands element events on to the page. */
    public static class EventEmitter {
        public final List<c> events = new ArrayList<>();

        public void a(c event) {
            events.add(event);
        }
    }

    private final String templateUrl;
    private final EventEmitter eventEmitter = new EventEmitter();
    private final List<l> patchFinishListeners = new ArrayList<>();
    private final List<String> resourceErrors = new ArrayList<>();
    private com.zenlafen.tasm.behavior.ui.UIBody body;

    public LynxContext(Context base, String templateUrl) {
        super(base);
        this.templateUrl = templateUrl;
    }

    public Context getContext() {
        return getBaseContext();
    }

    public String getTemplateUrl() {
        return templateUrl;
    }

    public EventEmitter getEventEmitter() {
        return eventEmitter;
    }

    public void registerPatchFinishListener(l listener) {
        patchFinishListeners.add(listener);
    }

    /** Tells the listeners that an update of the page's elements is done. */
    public void onPatchFinish() {
        for (l listener : patchFinishListeners) {
            listener.a();
        }
    }

    public com.zenlafen.tasm.behavior.ui.UIBody getUIBody() {
        if (body == null) {
            body = new com.zenlafen.tasm.behavior.ui.UIBody(this);
            DisplayMetrics metrics = getScreenMetrics();
            body.setSize(metrics.widthPixels, metrics.heightPixels);
        }
        return body;
    }

    /** A resource of the page failed to load: kept for the page's error report. */
    public void reportResourceError(String src, String type, String message) {
        resourceErrors.add(type + " " + src + ": " + message);
    }

    public List<String> getResourceErrors() {
        return resourceErrors;
    }

    public DisplayMetrics getScreenMetrics() {
        return getResources().getDisplayMetrics();
    }
}
