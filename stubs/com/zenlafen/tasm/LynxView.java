// Stand-in for the template engine's view. It renders nothing of the template: it keeps the
// template url and data and the global props it is given, tells its client each load step, calls
// the registered native modules by name for the page (callModule), and keeps the events native
// code sends to the page (getGlobalEvents) for whoever plays the page's part.
package com.zenlafen.tasm;

import android.content.Context;
import android.widget.FrameLayout;

import com.zenlafen.jsbridge.LynxMethod;
import com.zenlafen.react.bridge.JavaOnlyArray;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LynxView extends FrameLayout {
    public static final class Event {
        public final String name;
        public final JavaOnlyArray params;

        Event(String name, JavaOnlyArray params) {
            this.name = name;
            this.params = params;
        }
    }

    private final Map<String, Class<?>> moduleClasses = new HashMap<>();
    private final Map<String, Object> moduleParams = new HashMap<>();
    private final Map<String, Object> modules = new HashMap<>();
    private final List<Event> globalEvents = new ArrayList<>();
    private final List<LynxViewClient> clients = new ArrayList<>();
    private Map<String, Object> globalProps = new HashMap<>();
    private String templateUrl;
    private Object templateData;
    private boolean foreground = true;
    private boolean destroyed;

    public LynxView(Context context) {
        super(context);
    }

    public void registerModule(String name, Class<?> moduleClass, Object param) {
        moduleClasses.put(name, moduleClass);
        moduleParams.put(name, param);
    }

    public void addLynxViewClient(LynxViewClient client) {
        if (client != null) {
            clients.add(client);
        }
    }

    public void setGlobalProps(Map<String, Object> props) {
        globalProps = props;
    }

    public Map<String, Object> getGlobalProps() {
        return globalProps;
    }

    public String getTemplateUrl() {
        return templateUrl;
    }

    public Object getTemplateData() {
        return templateData;
    }

    public boolean isForeground() {
        return foreground;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    /** Takes the template: the load steps go to the clients as a page would report them. */
    public void renderTemplateUrl(String url, Object data) {
        long start = System.currentTimeMillis();
        templateUrl = url;
        templateData = data;
        for (LynxViewClient client : clients) {
            client.a(url);
        }
        for (LynxViewClient client : clients) {
            client.a();
            client.b();
            client.a(new LynxPerfMetric(start, System.currentTimeMillis()));
        }
    }

    /** Native code to the page. */
    public void sendGlobalEvent(String name, JavaOnlyArray params) {
        globalEvents.add(new Event(name, params));
    }

    public List<Event> getGlobalEvents() {
        return globalEvents;
    }

    /** The page to native code: calls method of the module registered as name. */
    public Object callModule(String name, String method, Object... args) throws Exception {
        Object module = modules.get(name);
        if (module == null) {
            Class<?> moduleClass = moduleClasses.get(name);
            if (moduleClass == null) {
                throw new IllegalArgumentException("no module " + name);
            }
            Object param = moduleParams.get(name);
            Constructor<?> constructor;
            if (param != null) {
                constructor = moduleClass.getDeclaredConstructor(Context.class, Object.class);
                constructor.setAccessible(true);
                module = constructor.newInstance(getContext(), param);
            } else {
                constructor = moduleClass.getDeclaredConstructor(Context.class);
                constructor.setAccessible(true);
                module = constructor.newInstance(getContext());
            }
            modules.put(name, module);
        }
        for (Method m : module.getClass().getMethods()) {
            if (m.getName().equals(method) && m.isAnnotationPresent(LynxMethod.class)) {
                m.setAccessible(true);
                return m.invoke(module, args);
            }
        }
        throw new IllegalArgumentException("no method " + name + "." + method);
    }

    public void onEnterForeground() {
        foreground = true;
    }

    public void onEnterBackground() {
        foreground = false;
    }

    public void destroy() {
        destroyed = true;
        modules.clear();
    }
}
