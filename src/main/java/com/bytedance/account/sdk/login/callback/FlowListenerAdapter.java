package com.bytedance.account.sdk.login.callback;

/**
 * No-op FlowListener, so callers override only the callbacks they need.
 */
public class FlowListenerAdapter implements FlowListener {
    @Override
    public void onStart() {

    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onError(int errorCode, String errorMsg) {

    }

    @Override
    public void onComplete() {

    }
}
