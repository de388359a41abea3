// Stand-in for the template component's container id source: a new id for each container, unique in
// the process.
package com.lm.components.lynx.utils;

import java.util.concurrent.atomic.AtomicLong;

public final class ContainerIdGenerator {
    private static final AtomicLong NEXT = new AtomicLong();

    private ContainerIdGenerator() {
    }

    public static String generate() {
        return "container_" + NEXT.incrementAndGet() + "_" + System.nanoTime();
    }
}
