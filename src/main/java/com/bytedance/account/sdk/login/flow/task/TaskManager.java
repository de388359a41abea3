/*
 * Keeps the registry of open flow tasks and of listeners registered per task class. Each task is
 * pushed onto two stacks, one for its exact class and one across all classes, so peekTask finds
 * the newest task of a class and getActiveHolder the newest of any class. Listeners are stored
 * under a class key and called in registration order by notifyListeners.
 */
package com.bytedance.account.sdk.login.flow.task;

import com.bytedance.account.sdk.login.callback.LoginListener;
import com.bytedance.account.sdk.login.flow.ActiveHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class TaskManager {

    private static final TaskManager instance = new TaskManager();

    public static TaskManager getInstance() {
        return instance;
    }

    /**
     * Keyed by runtime class, so a subclass of a task type would sit under its own key, not under
     * its parent's.
     */
    private final Map<Class<?>, Stack<FlowTask<?, ?>>> stacksByType = new HashMap<>();

    /**
     * Order of construction across all task types; its top supplies getActiveHolder.
     */
    private final Stack<FlowTask<?, ?>> stack = new Stack<>();

    protected Map<Class<?>, List<LoginListener>> listenersByType = new HashMap<>();

    public void addListener(Class<?> type, LoginListener listener) {
        List<LoginListener> list = listenersByType.get(type);
        if (list == null) {
            list = new ArrayList<>();
            listenersByType.put(type, list);
        }
        // Adding the same listener twice stores it twice, so it is called twice per event, and
        // removeListener drops only one copy.
        list.add(listener);
    }

    public void removeListener(Class<?> type, LoginListener listener) {
        List<LoginListener> list = listenersByType.get(type);
        if (list != null) {
            list.remove(listener);
        }
    }

    public <T extends FlowTask<?, ?>> T peekTask(Class<T> type) {
        Stack<FlowTask<?, ?>> stack = stacksByType.get(type);
        if (stack != null && !stack.isEmpty()) {
            return (T) stack.peek();
        }
        return null;
    }

    public ActiveHolder getActiveHolder() {
        // 取最后启动的任务的Holder
        if (stack.isEmpty()) {
            return null;
        }
        FlowTask<?, ?> topTask = stack.peek();
        if (topTask == null) {
            return null;
        }
        return topTask.holder;
    }

    /**
     * A callback must not add or remove listeners for the same key, since the list is walked
     * directly; null entries are skipped.
     */
    void notifyListeners(Class<?> type, Observer2 observer) {
        List<LoginListener> listeners = listenersByType.get(type);
        if (listeners != null && !listeners.isEmpty()) {
            for (LoginListener listener : listeners) {
                if (listener != null) {
                    observer.onEvent(listener);
                }
            }
        }
    }

    void pushTask(FlowTask<?, ?> task) {
        Class<?> type = task.getClass();
        Stack<FlowTask<?, ?>> pendingTaskStack = stacksByType.get(type);
        if (pendingTaskStack == null) {
            pendingTaskStack = new Stack<>();
            stacksByType.put(type, pendingTaskStack);
        }
        pendingTaskStack.push(task);
        stack.push(task);
    }

    void removeTask(FlowTask<?, ?> task) {
        Class<?> type = task.getClass();
        Stack<FlowTask<?, ?>> stack = stacksByType.get(type);
        if (stack != null) {
            // Stack.remove drops the given instance wherever it sits, not just from the top.
            stack.remove(task);
            this.stack.remove(task);
        }
    }

    public interface Observer2 {
        void onEvent(LoginListener listener);
    }
}
