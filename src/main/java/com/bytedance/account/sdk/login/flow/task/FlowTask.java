/*
 * Base of the login flow tasks, tying a request object to the host screen and to listeners.
 * Building a task pushes it into the TaskManager registry, and finish pulls it out again. Each
 * event goes first to the listener carried in the request, through dispatch, and then to listeners
 * registered in TaskManager under the task's exact runtime class. onStart, onSuccess, onCancel and
 * fail may each be called any number of times while the task is open; finish is the last step,
 * after which dispatch and handleResponse do nothing.
 */
package com.bytedance.account.sdk.login.flow.task;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bytedance.account.sdk.login.api.ApiResponse;
import com.bytedance.account.sdk.login.callback.FlowListener;
import com.bytedance.account.sdk.login.callback.LoginListener;
import com.bytedance.account.sdk.login.callback.ResultListener;
import com.bytedance.account.sdk.login.callback.SessionListener;
import com.bytedance.account.sdk.login.flow.ActiveHolder;
import com.bytedance.account.sdk.login.flow.LoginResult;
import com.bytedance.account.sdk.login.model.BaseRequest;
import com.bytedance.account.sdk.login.ui.XAccountHostActivity;
import com.bytedance.account.sdk.login.thirdparty.AccountLogger;

import org.json.JSONObject;

public abstract class FlowTask<L extends LoginListener, C extends BaseRequest> {

    /**
     * Set to null by finish, so any code reading it later must allow for that.
     */
    public C config;
    /**
     * Returned to callers of start; finish clears its marker and then drops the reference.
     */
    public ActiveHolder holder;

    /**
     * 对请求中携带的回调执行操作
     */
    protected interface Consumer<L> {
        void accept(L data);
    }

    public FlowTask(C config) {
        this.config = config;
        this.holder = new ActiveHolder();
        // Registration happens in the constructor, before the host screen opens, so a task that is
        // built but never started is still found by peekTask until finish is called.
        TaskManager.getInstance().pushTask(this);
    }

    public void finish(final LoginResult result) {
        AccountLogger.warn(getClass().toString(), "onFinish");
        // Must run before config is cleared, because subclasses reach the request listener through
        // dispatch, which returns early once config is null.
        handleFinish(result);
        config = null;
        if (holder != null) {
            holder.clear();
        }
        holder = null;
        // Runs while the task is still registered, so a listener calling peekTask here still gets
        // this task, though its config is already null; a listener implementing more than one of
        // these interfaces gets only the first matching branch.
        TaskManager.getInstance().notifyListeners(getClass(), new TaskManager.Observer2() {
            @Override
            public void onEvent(LoginListener listener) {
                if (listener instanceof FlowListener) {
                    ((FlowListener) listener).onComplete();
                } else if (listener instanceof ResultListener) {
                    ((ResultListener) listener).onFinish(result.success);
                } else if (listener instanceof SessionListener) {
                    ((SessionListener) listener).onFinish(result.success);
                }
            }
        });
        // Removes this exact instance from both stacks even if newer tasks were pushed on top of
        // it.
        TaskManager.getInstance().removeTask(this);
    }

    protected abstract void handleFinish(LoginResult result);

    /**
     * Does not clear config or unregister the task, so the flow stays open and fail may be called
     * again before finish.
     */
    public void fail(final LoginResult result) {
        AccountLogger.warn(getClass().toString(), "onError");
        handleError(result);
        TaskManager.getInstance().notifyListeners(getClass(), new TaskManager.Observer2() {
            @Override
            public void onEvent(LoginListener listener) {
                if (listener instanceof FlowListener) {
                    ((FlowListener) listener).onError(result.code, result.message);
                } else if (listener instanceof ResultListener) {
                    ((ResultListener) listener).onError(result.code, result.message);
                } else if (listener instanceof SessionListener) {
                    ((SessionListener) listener).onErrorWithTicket(result.ticket, result.code, result.message);
                }
            }
        });
    }

    protected abstract void handleError(LoginResult result);

    public void onStart() {
        AccountLogger.warn(getClass().toString(), "onStart");
        // Request listener first, then registered listeners; onSuccess and onCancel keep the same
        // order.
        dispatch(new Consumer<L>() {
            @Override
            public void accept(L data) {
                data.onStart();
            }
        });
        TaskManager.getInstance().notifyListeners(getClass(), new TaskManager.Observer2() {
            @Override
            public void onEvent(LoginListener listener) {
                listener.onStart();
            }
        });
    }

    public void onSuccess() {
        AccountLogger.warn(getClass().toString(), "onSuccess");
        dispatch(new Consumer<L>() {
            @Override
            public void accept(L data) {
                data.onSuccess();
            }
        });
        TaskManager.getInstance().notifyListeners(getClass(), new TaskManager.Observer2() {
            @Override
            public void onEvent(LoginListener listener) {
                listener.onSuccess();
            }
        });
    }

    /**
     * Cancel only reports the event; the task stays registered until finish is called.
     */
    public void onCancel() {
        AccountLogger.warn(getClass().toString(), "onCancel");
        dispatch(new Consumer<L>() {
            @Override
            public void accept(L data) {
                data.onCancel();
            }
        });
        TaskManager.getInstance().notifyListeners(getClass(), new TaskManager.Observer2() {
            @Override
            public void onEvent(LoginListener listener) {
                listener.onCancel();
            }
        });
    }

    /**
     * Wraps the raw fields into one ApiResponse and lets the request's interceptor decide; the
     * return value is only its verdict, and nothing else is done with the response here.
     */
    public boolean handleResponse(int apiId, String vendor, int code, String message, JSONObject data, JSONObject extra) {
        if (config != null && config.interceptor != null) {
            return config.interceptor.intercept(new ApiResponse(apiId, vendor, code, message, data, extra));
        }
        return false;
    }

    /**
     * type goes into the account_flow_type extra; extras are merged after it, so a bundle holding
     * that same key would replace the type.
     */
    protected ActiveHolder startHostActivity(Context context, int type, Bundle extras) {
        Intent intent = new Intent(context, XAccountHostActivity.class);
        intent.putExtra("account_flow_type", type);
        // Lets the activity start even when context is an Application or other non-Activity
        // context, which Android refuses without a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.startActivity(intent);
        // Returns the holder at once; the activity is started asynchronously, so nothing has run
        // in it yet.
        return holder;
    }

    /**
     * Skips when there is no request or it has no listener; the unchecked cast assumes
     * config.listener is of type L.
     */
    protected void dispatch(Consumer<L> consumer) {
        if (config == null) {
            return;
        }
        try {
            L listener = (L) config.listener;
            if (listener != null && consumer != null) {
                consumer.accept(listener);
            }
        } catch (Exception e) {

        }
    }
}
