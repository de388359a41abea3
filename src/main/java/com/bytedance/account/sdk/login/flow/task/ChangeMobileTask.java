/*
 * Runs the change-mobile flow: start builds a task, which registers itself, and opens the host
 * screen with flow type 3, returning the task's holder. On finish it calls the request's
 * FlowListener onComplete, ignoring the result, and on failure it passes the code and message to
 * onError.
 */
package com.bytedance.account.sdk.login.flow.task;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.account.sdk.login.callback.FlowListener;
import com.bytedance.account.sdk.login.flow.ActiveHolder;
import com.bytedance.account.sdk.login.flow.LoginResult;
import com.bytedance.account.sdk.login.model.ExtraRequest;

public class ChangeMobileTask extends FlowTask<FlowListener, ExtraRequest> {
    public ChangeMobileTask(ExtraRequest config) {
        super(config);
    }

    public static ActiveHolder start(Context context, ExtraRequest config) {
        return start(context, null, config);
    }

    /**
     * A null or empty extCode sends no extra bundle; otherwise it travels under the
     * outer_change_mobile_ticket key. With a null config no task is created and null is returned.
     */
    public static ActiveHolder start(Context context, String extCode, ExtraRequest config) {
        if (config == null) {
            return null;
        }
        Bundle data = null;
        if (!TextUtils.isEmpty(extCode)) {
            data = new Bundle();
            data.putString("outer_change_mobile_ticket", extCode);
        }
        ChangeMobileTask task = new ChangeMobileTask(config);
        return task.startHostActivity(context, 3, data);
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
    protected void handleError(final LoginResult result) {
        dispatch(new Consumer<FlowListener>() {
            @Override
            public void accept(FlowListener data) {
                data.onError(result.code, result.message);
            }
        });
    }

}
