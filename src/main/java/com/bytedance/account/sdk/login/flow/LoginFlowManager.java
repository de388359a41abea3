/*
 * Gives one shared entry point to the task registry kept by TaskManager. Its getters return the
 * newest unfinished task of each exact class, and its listener methods register session and flow
 * listeners under the LoginTask and ChangeMobileTask keys. The static helpers either look a task
 * up by class or take one directly, then forward a start, cancel, success, failure, finish or API
 * result to it, doing nothing when the task is null. Finish is the step that removes a task, after
 * which lookups by its class fall back to an older open task or to null.
 */
package com.bytedance.account.sdk.login.flow;

import com.bytedance.account.sdk.login.callback.FlowListener;
import com.bytedance.account.sdk.login.callback.SessionListener;
import com.bytedance.account.sdk.login.flow.task.ChangeMobileTask;
import com.bytedance.account.sdk.login.flow.task.FlowTask;
import com.bytedance.account.sdk.login.flow.task.LoginTask;
import com.bytedance.account.sdk.login.flow.task.TaskManager;
import com.bytedance.account.sdk.login.flow.task.TicketTask;
import com.bytedance.account.sdk.login.flow.task.VerifyTask;

import org.json.JSONObject;

public class LoginFlowManager {

    private static LoginFlowManager instance;

    /**
     * Creates the single instance on the first call and returns that same object on every later
     * call.
     */
    public static synchronized LoginFlowManager getInstance() {
        if (instance == null) {
            synchronized (LoginFlowManager.class) {
                if (instance == null) {
                    instance = new LoginFlowManager();
                }
            }
        }
        return instance;
    }

    private LoginFlowManager() {
    }

    /**
     * Same object the tasks push themselves onto and remove themselves from, so these lookups see
     * every task constructed anywhere.
     */
    private final TaskManager registry = TaskManager.getInstance();

    /**
     * Returns null when no LoginTask has been constructed or all have finished; with several open,
     * the most recently constructed one is returned.
     */
    public LoginTask getLoginTask() {
        return registry.peekTask(LoginTask.class);
    }

    public VerifyTask getVerifyTask() {
        return registry.peekTask(VerifyTask.class);
    }

    public ChangeMobileTask getChangeMobileTask() {
        return registry.peekTask(ChangeMobileTask.class);
    }

    public TicketTask getTicketTask() {
        return registry.peekTask(TicketTask.class);
    }

    /**
     * Holder of the most recently constructed task still registered, of any type, or null if none
     * is open.
     */
    public ActiveHolder getActiveHolder() {
        return registry.getActiveHolder();
    }

    /**
     * Keyed by LoginTask.class, so these listeners hear events only from tasks whose runtime class
     * is exactly LoginTask.
     */
    public void addLoginListener(SessionListener listener) {
        registry.addListener(LoginTask.class, listener);
    }

    public void removeLoginListener(SessionListener listener) {
        registry.removeListener(LoginTask.class, listener);

    }

    /**
     * Keyed by ChangeMobileTask.class, so a TicketTask, though its request also takes a
     * FlowListener, does not reach listeners added here.
     */
    public void addFlowListener(FlowListener listener) {
        registry.addListener(ChangeMobileTask.class, listener);
    }

    public void removeFlowListener(FlowListener listener) {
        registry.removeListener(ChangeMobileTask.class, listener);
    }

    /**
     * Acts on the newest unfinished task of that class; if none exists the call is ignored without
     * error.
     */
    public static <T extends FlowTask<?, ?>> void startTask(Class<T> type) {
        startTask(getInstance().registry.peekTask(type));
    }

    public static void startTask(final FlowTask<?, ?> task) {
        if (task != null) {
            task.onStart();
        }
    }

    public static <T extends FlowTask<?, ?>> void cancelTask(Class<T> type) {
        cancelTask(getInstance().registry.peekTask(type));
    }

    public static void cancelTask(final FlowTask<?, ?> task) {
        if (task != null) {
            task.onCancel();
        }
    }

    /**
     * Finishing removes the task from the registry, so a second call for the same class reaches
     * the next older open task of that class, if there is one.
     */
    public static <T extends FlowTask<?, ?>> void finishTask(Class<T> type, LoginResult result) {
        finishTask(getInstance().registry.peekTask(type), result);
    }

    public static void finishTask(final FlowTask<?, ?> task, LoginResult result) {
        if (task != null) {
            task.finish(result);
        }
    }

    public static void succeedTask(final FlowTask<?, ?> task) {
        if (task != null) {
            task.onSuccess();
        }
    }

    /**
     * Unlike finishTask, failing leaves the task registered and its request in place, so it can
     * still be finished or fail again.
     */
    public static void failTask(final FlowTask<?, ?> task, LoginResult result) {
        if (task != null) {
            task.fail(result);
        }
    }

    /**
     * Same as the overload below with a null vendor.
     */
    public static boolean handleResult(final FlowTask<?, ?> task, int apiId, int code, String message, JSONObject data, JSONObject extras) {
        return handleResult(task, apiId, null, code, message, data, extras);
    }

    /**
     * Returns false when the task is null, when it has finished, or when its request's
     * config.interceptor is null.
     */
    public static boolean handleResult(final FlowTask<?, ?> task, int apiId, String vendor, int code, String message, JSONObject data, JSONObject extras) {
        if (task != null) {
            return task.handleResponse(apiId, vendor, code, message, data, extras);
        }
        return false;
    }
}
