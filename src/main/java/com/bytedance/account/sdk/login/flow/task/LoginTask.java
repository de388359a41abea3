/*
 * Runs the login flow: start registers a task and opens the host screen with flow type 1,
 * returning its holder, or returns null with no task created when config is null. Results go to
 * the request's SessionListener.
 */
package com.bytedance.account.sdk.login.flow.task;

import android.content.Context;

import com.bytedance.account.sdk.login.callback.SessionListener;
import com.bytedance.account.sdk.login.flow.ActiveHolder;
import com.bytedance.account.sdk.login.flow.LoginResult;
import com.bytedance.account.sdk.login.model.AuthRequest;

public class LoginTask extends FlowTask<SessionListener, AuthRequest> {

    public LoginTask(AuthRequest request) {
        super(request);
    }

    public static ActiveHolder start(Context context, AuthRequest config) {
        if (config == null) {
            return null;
        }
        LoginTask task = new LoginTask(config);
        return task.startHostActivity(context, 1, null);
    }

    @Override
    protected void handleFinish(LoginResult result) {
        // Passes only the success flag; the code, message and ticket of a finishing result are not
        // forwarded.
        dispatch(new Consumer<SessionListener>() {
            @Override
            public void accept(SessionListener data) {
                data.onFinish(result.success);
            }
        });
    }

    @Override
    protected void handleError(LoginResult result) {
        // Failures also forward the ticket, which only ofErrorWithTicket fills; other error
        // results give null here.
        dispatch(new Consumer<SessionListener>() {
            @Override
            public void accept(SessionListener data) {
                data.onErrorWithTicket(result.ticket, result.code, result.message);
            }
        });
    }
}
