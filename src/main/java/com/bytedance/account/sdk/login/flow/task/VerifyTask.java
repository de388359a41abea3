/*
 * Runs the verify flow: start registers a task and opens the host screen with flow type 2 and the
 * caller's extras, returning the holder, or returns null with no task when config is null. The
 * request's ResultListener gets the success flag on finish and the code and message on failure.
 */
package com.bytedance.account.sdk.login.flow.task;

import android.content.Context;
import android.os.Bundle;

import com.bytedance.account.sdk.login.callback.ResultListener;
import com.bytedance.account.sdk.login.flow.ActiveHolder;
import com.bytedance.account.sdk.login.flow.LoginResult;
import com.bytedance.account.sdk.login.model.SimpleRequest;

public class VerifyTask extends FlowTask<ResultListener, SimpleRequest> {

    public VerifyTask(SimpleRequest config) {
        super(config);
    }

    public static ActiveHolder start(Context context, SimpleRequest config, Bundle extras) {
        if (config == null) {
            return null;
        }
        VerifyTask task = new VerifyTask(config);
        return task.startHostActivity(context, 2, extras);
    }

    @Override
    protected void handleFinish(final LoginResult result) {
        dispatch(new Consumer<ResultListener>() {
            @Override
            public void accept(ResultListener data) {
                data.onFinish(result.success);
            }
        });
    }

    @Override
    protected void handleError(final LoginResult result) {
        dispatch(new Consumer<ResultListener>() {
            @Override
            public void accept(ResultListener data) {
                data.onError(result.code, result.message);
            }
        });
    }
}
