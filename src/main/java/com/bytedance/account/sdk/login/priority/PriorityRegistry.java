/*
 * A lazily created, process-wide registry that maps an integer key to a list of Prioritized
 * objects, sorted ascending by getPriority after every insert. The first getInstance call runs the
 * constructor, which seeds key 1011 with a SoftPriorityCache and key 4009 with a
 * SoftPriorityBuffer. Callers add objects through register and read a key's list back with
 * getListeners.
 */
package com.bytedance.account.sdk.login.priority;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PriorityRegistry {

    private static PriorityRegistry instance;

    /**
     * The map key is the number passed to register, not the object's getPriority value; a key's
     * list is created on its first register.
     */
    private final Map<Integer, List<Prioritized>> listsByPriority = new HashMap<>();

    private final Comparator<Prioritized> comparator = new Comparator<Prioritized>() {
        @Override
        public int compare(Prioritized lhs, Prioritized rhs) {
            return comparePriority(lhs, rhs);
        }

        public int comparePriority(Prioritized lhs, Prioritized rhs) {
            // Subtraction gives ascending order: priorities 50 and 100 compare as -50, so the 50
            // entry comes first.
            return lhs.getPriority() - rhs.getPriority();
        }
    };

    /**
     * Double-checked creation; only the block inside the lock builds the instance, so at most one
     * registry is made.
     */
    public static PriorityRegistry getInstance() {
        if (instance == null) {
            synchronized (PriorityRegistry.class) {
                if (instance == null) {
                    instance = new PriorityRegistry();
                }
            }
        }
        return instance;
    }

    private PriorityRegistry() {
        register(1011, new SoftPriorityCache());
        register(4009, new SoftPriorityBuffer());
    }

    public void register(int priority, Prioritized instance) {
        List<Prioritized> instances = listsByPriority.get(priority);
        if (instances == null) {
            instances = new ArrayList<>();
            listsByPriority.put(priority, instances);
        }

        // Duplicates are found by equals through List.contains; the same object may still be
        // registered under other keys.
        if (instances.contains(instance)) {
            return;
        }

        instances.add(instance);
        // Collections.sort is stable, so entries with equal priority keep their insertion order;
        // both seeded types return 100.
        Collections.sort(instances, comparator);
    }

    /**
     * Returns the map's own list, so changes made by the caller change the registry; a key never
     * registered gives null.
     */
    public List<Prioritized> getListeners(int priority) {
        return listsByPriority.get(priority);
    }
}
