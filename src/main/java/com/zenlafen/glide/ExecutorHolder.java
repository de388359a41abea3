package com.zenlafen.glide;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The threads the Glide image loader starts its loads on.
 */
public final class ExecutorHolder {
    private static final Executor EXECUTOR = Executors.newFixedThreadPool(2);

    private ExecutorHolder() {
    }

    public static Executor getExecutor() {
        return EXECUTOR;
    }
}
