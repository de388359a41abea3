/*
 * Implements every ResultListener callback, including those inherited from LoginListener, as an
 * empty method, so it can be passed wherever a listener is required while its events are ignored.
 */
package com.bytedance.account.sdk.login.callback;

public class EmptyResultListener implements ResultListener {
    @Override
    public void onStart() {

    }

    @Override
    public void onError(int errorCode, String errorMsg) {

    }

    @Override
    public void onFinish(boolean isSuccess) {

    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void onCancel() {

    }
}
