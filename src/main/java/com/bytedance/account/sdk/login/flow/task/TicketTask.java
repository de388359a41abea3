/*
 * Runs the ticket flow: start registers a task and opens the host screen with flow type 4 and the
 * caller's extras, returning the holder, or returns null when config is null. Finish calls the
 * request's FlowListener onComplete whatever the result, and failures go to onError with code and
 * message.
 */
package com.bytedance.account.sdk.login.flow.task;

import android.content.Context;
import android.os.Bundle;

import com.bytedance.account.sdk.login.callback.FlowListener;
import com.bytedance.account.sdk.login.flow.ActiveHolder;
import com.bytedance.account.sdk.login.flow.LoginResult;
import com.bytedance.account.sdk.login.model.SimpleRequest;

public class TicketTask extends FlowTask<FlowListener, SimpleRequest> {

    public TicketTask(SimpleRequest config) {
        super(config);
    }

    /**
     * Registered listeners for this task live under TicketTask.class, a key that
     * LoginFlowManager's addFlowListener does not use.
     */
    public static ActiveHolder start(Context context, SimpleRequest config, Bundle extras) {
        if (config == null) {
            return null;
        }
        TicketTask task = new TicketTask(config);
        return task.startHostActivity(context, 4, extras);
    }

    @Override
    protected void handleFinish(LoginResult result) {
        dispatch(new Consumer<FlowListener>() {
            @Override
            public void accept(FlowListener data) {
                data.onComplete();
            }
        });
    }

    @Override
    protected void handleError(LoginResult result) {
        dispatch(new Consumer<FlowListener>() {
            @Override
            public void accept(FlowListener data) {
                data.onError(result.code, result.message);
            }
        });
    }
}
