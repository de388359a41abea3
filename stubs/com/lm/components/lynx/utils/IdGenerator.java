// Stand-in for the template component's id source: a new unique id on each call.
package com.lm.components.lynx.utils;

import java.util.UUID;

public final class IdGenerator {
    private IdGenerator() {
    }

    public static String generateId() {
        return UUID.randomUUID().toString();
    }
}
