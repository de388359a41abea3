/*
 * Skips a request when ParamInfo finds it and the existing resource match in both directions.
 * Otherwise it enqueues the request in the shared QueueManager, which drops it if its URL is
 * already waiting, and reports completion with retryCount 4.
 */
package com.bytedance.news.preload;

/**
 * 缓存校验任务
 * 1. 校验请求与已有资源是否一致
 */
class CacheValidateTask extends PreloadTask {
    private SourceLoader resource;

    CacheValidateTask(BaseRequest req, TaskListener listener, SourceLoader resource) {
        super(req, listener);
        this.resource = resource;
    }

    @Override
    public void run() {
        if (ParamInfo.matches(request, resource) && ParamInfo.matchedBy(resource, request)) {
            listener.onSkipped(request);
            return;
        }
        QueueManager.getInstance().enqueue(request);
        request.retryCount = 4;
        listener.onComplete(request);
    }
}
