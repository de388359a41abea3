/*
 * Base for runnable preload work tied to one request and the TaskListener handling it.
 */
package com.bytedance.news.preload;

import java.util.concurrent.Future;

abstract class PreloadTask implements Runnable {

    Future<?> future;
    protected TaskListener listener;
    protected BaseRequest request;
    public Priority priority;

    PreloadTask(BaseRequest req, TaskListener callback) {
        this.request = req;
        this.listener = callback;
    }

    /**
     * False until future is set; cancel(false) lets a running task finish.
     */
    boolean cancelTask() {
        return future != null && future.cancel(false);
    }

    int getOrder() {
        if (priority == null) {
            priority = Priority.NORMAL;
        }
        // Sums both ordinals, e.g. 1 plus 2 gives 3; a null task priority becomes NORMAL.
        return request.priority.ordinal() + priority.ordinal();
    }
}
