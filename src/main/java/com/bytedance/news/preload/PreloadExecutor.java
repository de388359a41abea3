/*
 * Runs PreloadTasks on a fixed pool of three background threads, with waiting tasks ordered by
 * each task's getOrder value rather than by arrival. submit wraps each task in a comparable
 * PriorityFutureTask before execute, so the PriorityBlockingQueue can rank it. The thread factory
 * names threads, lowers their priority and routes escaping throwables to an ExceptionHandler.
 * beforeExecute tells an optional ThreadListener which thread is about to run.
 */
package com.bytedance.news.preload;

import android.os.Process;

import com.ss.util.log.Logger;

import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 执行基本任务的 executor{@link PreloadTask}
 * 这里主要设置任务的优先级
 * 缓存任务默认处理 3 个
 */
class PreloadExecutor extends ThreadPoolExecutor {
    /**
     * Optional. beforeExecute reads it once into a local, so a change between the null check and
     * the call has no effect on that task.
     */
    public ThreadListener listener;

    PreloadExecutor() {
        // Core and maximum size are both 3 and the queue is unbounded, so the pool stays at three
        // threads and extra tasks wait in priority order.
        super(3, 3, 0L, TimeUnit.MILLISECONDS, new PriorityBlockingQueue<Runnable>(),
                new PreloadThreadFactory("cache", ExceptionHandler.DEFAULT));
    }

    @Override
    protected void beforeExecute(Thread thread, Runnable runnable) {
        super.beforeExecute(thread, runnable);
        ThreadListener listener = this.listener;
        if (listener != null) {
            listener.onBeforeExecute(thread);
        }
    }

    @Override
    public Future<?> submit(Runnable task) {
        // The argument must be a PreloadTask, or the cast throws.
        PriorityFutureTask future = new PriorityFutureTask((PreloadTask) task);
        execute(future);
        return future;
    }

    private static final class PriorityFutureTask extends FutureTask<PreloadTask> implements Comparable {
        private final PreloadTask task;

        PriorityFutureTask(PreloadTask task) {
            super(task, null);
            this.task = task;
        }

        public int comparePriority(PriorityFutureTask other) {
            // Higher order sorts first: with this task at order 5 and the other at 2, the result
            // is 2 - 5 = -3, so this task leaves the queue earlier.
            return other.task.getOrder() - task.getOrder();
        }

        @Override
        public int compareTo(Object other) {
            PriorityFutureTask task = (PriorityFutureTask) other;
            return comparePriority(task);
        }
    }

    public interface ExceptionHandler {
        /**
         * Does nothing when a request encounters an uncaught throwable.
         */
        ExceptionHandler IGNORE = new ExceptionHandler() {
            @Override
            public void handle(Throwable throwable) {
                // Do nothing.
            }
        };
        /**
         * Logs the throwable when a request encounters an uncaught throwable.
         */
        ExceptionHandler LOG = new ExceptionHandler() {
            @Override
            public void handle(Throwable throwable) {
                if (throwable != null && PreloadConfig.debug) {
                    Logger.error("PreloadExecutorService", "Request threw uncaught throwable", throwable);
                }
            }
        };
        /**
         * Throws a {@link RuntimeException} when a request encounters an uncaught throwable.
         */
        ExceptionHandler THROW = new ExceptionHandler() {
            @Override
            public void handle(Throwable throwable) {
                if (throwable != null) {
                    throw new RuntimeException("Request threw uncaught throwable", throwable);
                }
            }
        };
        /**
         * The default handler, same as {@link #LOG}.
         */
        ExceptionHandler DEFAULT = LOG;

        void handle(Throwable throwable);
    }

    private static final class PreloadThreadFactory implements ThreadFactory {
        final ExceptionHandler handler;
        private final String name;
        private int threadCount;

        PreloadThreadFactory(String name, ExceptionHandler handler) {
            this.name = name;
            this.handler = handler;
        }

        @Override
        public synchronized Thread newThread(Runnable runnable) {
            // Threads are named preload-cache-thread-0, -1 and so on. The method is synchronized
            // so the counter gives each thread a distinct number.
            Thread result = new Thread(runnable, "preload-" + name + "-thread-" + threadCount) {
                @Override
                public void run() {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    try {
                        // An exception thrown by a submitted task is captured by its FutureTask,
                        // so only throwables escaping the worker loop reach the handler.
                        super.run();
                    } catch (Throwable throwable) {
                        handler.handle(throwable);
                    }
                }
            };
            threadCount++;
            return result;
        }
    }
}
