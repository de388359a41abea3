/*
 * Holds Listener objects through soft references, so the garbage collector may clear one that
 * nothing else keeps alive; cleared references stay in the list until a remove call drops them.
 * add skips a listener already held by identity, and getPriority gives PriorityRegistry the value
 * 100 to sort by.
 */
package com.bytedance.account.sdk.login.priority;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds {@link Listener}s through {@link SoftReference}s.
 */

public class SoftPriorityCache implements Prioritized {

    private final List<SoftReference<Listener>> items = new ArrayList<>();

    public void remove(Listener item) {
        if (items.size() > 0) {
            Iterator<SoftReference<Listener>> iterator = items.iterator();
            SoftReference<Listener> referenceItem;
            while (iterator.hasNext()) {
                referenceItem = iterator.next();
                // The check is by identity; passing null also strips every cleared reference,
                // since get() returns null for those.
                if (referenceItem != null && referenceItem.get() == item) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Adds {@link Listener} to the list of items unless it is already held.
     *
     * @param item Add item.
     */
    public void add(Listener item) {
        if (items.size() > 0) {
            for (SoftReference<Listener> listener : items) {
                if (listener != null && listener.get() == item) {
                    return;
                }
            }
        }

        items.add(new SoftReference<>(item));

    }



    @Override
    public int getPriority() {
        return 100;
    }

    public interface Listener {}
}
