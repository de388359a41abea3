/*
 * Callbacks that account pages use to move through a flow held by a host: push, swap or leave
 * pages, and end the whole flow.
 */
package com.bytedance.account.sdk.login.ui;

import android.os.Bundle;

public interface HostCallback {

    void showFragment(int page, Bundle arg);

    void showNextFlow(int page, Bundle arg);

    void showFlow(int page, Bundle arg);

    void goBack();

    boolean hasBackStack();

    void closeFlow();

    void finishFlow(boolean cancel);

    interface BackPressHandler {
        void handleBackPress();
    }
}
