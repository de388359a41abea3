/*
 * Keeps pending preload requests as a stack of FIFO queues of up to 20 each, deduplicated by URL
 * through the positions map. enqueue adds to the top queue and pushes a new one when the position
 * counter passes 20. dequeue polls the top queue, pops it once it is empty unless it is the last
 * one, and resets the counter to that queue's size plus one. Both methods are synchronized on the
 * singleton.
 */
package com.bytedance.news.preload;

import com.bytedance.news.preload.callback.Digestible;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Stack;

/**
 * 工作原理:
 * 1. 用队列栈存储预加载任务，每个队列最多存 20 个
 * 2. 如果当前队列装满了，新建一个队列压入栈顶
 * 3. 出队时从栈顶队列取任务，栈顶队列空了就弹出
 */
class QueueManager {
    // key:position
    private Map<Digestible, Integer> positions = new HashMap<>();
    // 队列集
    private Stack<Queue<BaseRequest>> queues = new java.util.Stack<>();
    // 队列中位置的下标
    private int sequence = 1;

    private static class InstanceHolder {
        public static final QueueManager INSTANCE = new QueueManager();
    }

    static QueueManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private QueueManager() {
        queues.add(new LinkedList<BaseRequest>());
    }

    /**
     * 入队
     *
     * @param request 预加载请求
     */
    synchronized void enqueue(BaseRequest request) {
        Queue<BaseRequest> queue;
        UrlCacheKey key = new UrlCacheKey(request.url);
        // A URL already waiting is dropped, as UrlCacheKey equality decides. Its key is removed
        // again when the request is dequeued.
        if (positions.containsKey(key)) {
            Utils.log("QueueManager", "等待队列中已经有URL为：" + request.url + "的任务了");
            return;
        }
        if (sequence <= 20) {
            queue = queues.peek();
            queue.offer(request);
            positions.put(key, sequence++);
            logPosition("入队", key);
        } else {
            sequence = 1;
            queue = new LinkedList<>();
            queue.offer(request);
            queues.push(queue);
            positions.put(key, sequence++);
            logPosition("入队", key);
        }
    }

    /**
     * 出队
     */
    synchronized BaseRequest dequeue() {
        BaseRequest request;
        Queue<BaseRequest> peek = queues.peek();
        request = peek.poll();
        if (request != null) {
            UrlCacheKey key = new UrlCacheKey(request.url);
            logPosition("出队", key);
            positions.remove(key);
        }
        // The bottom queue is never popped, so peek always has a queue to return.
        if (peek.size() == 0 && queues.size() != 1) {
            queues.pop();
        }
        logRemaining();
        sequence = queues.peek().size() + 1;
        return request;
    }

    private void logPosition(String tag, Digestible key) {
        Utils.log("QueueManager", tag + "-> 队列 " + queues.size() + "，第 " + String.valueOf(positions.get(key)) + " 个元素");
    }

    private void logRemaining() {
        int size = 0;
        for (Queue<BaseRequest> queue : queues) {
            size += queue.size();
        }
        Utils.log("QueueManager", "剩余任务个数：" + size);
    }
}
