package com.bytedance.android.monitorV2.webview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONObject;

/**
 * Holds events by type until they are taken out.
 */
public class MonitorDataCache {

    /**
     * WeakHashMap keys are weak, so a type's list can be dropped once nothing else references that
     * type string; pendingMaps keeps entries until removed.
     */
    private Map<String, List<JSONObject>> pendingLists = new WeakHashMap<>();
    private Map<String, Map<String, JSONObject>> pendingMaps = new HashMap<>();
    private Map<Object, List<Object>> pendingEvents = new WeakHashMap<>();

    public MonitorDataCache() {
    }

    /**
     * Appends data to the list kept for the given type; null data is ignored.
     */
    public void addEvent(String type, JSONObject data) {
        if (data == null) {
            return;
        }
        // The first event for a type creates its list, which is stored after the append.
        synchronized (this) {
            List<JSONObject> list = this.pendingLists.get(type);
            if (list == null) {
                list = new ArrayList<>();
            }
            synchronized (list) {
                list.add(data);
            }
            this.pendingLists.put(type, list);
        }
    }

    /**
     * Removes and returns the list kept for the given type.
     */
    public List<JSONObject> removeEvents(String type) {
        synchronized (this) {
            // Returns null when nothing is pending; the next addEvent then starts a new list.
            return this.pendingLists.remove(type);
        }
    }

    /**
     * Stores data under the view id in the map kept for the given type; null data is ignored.
     */
    public void putEvent(String type, String viewId, JSONObject jsonObject) {
        if (jsonObject == null)
            return;
        synchronized (this) {
            Map<String, JSONObject> map = pendingMaps.get(type);
            if (map == null)
                map = new HashMap<>();

            synchronized (map) {
                // A later event for the same view id replaces the earlier one.
                map.put(viewId, jsonObject);
            }
            pendingMaps.put(type, map);
        }
    }

    /**
     * Removes and returns the view id map kept for the given type.
     */
    public Map<String, JSONObject> removeEvent(String type) {
        synchronized (this) {
            // Returns null when nothing is pending for the type.
            return this.pendingMaps.remove(type);
        }
    }
}
