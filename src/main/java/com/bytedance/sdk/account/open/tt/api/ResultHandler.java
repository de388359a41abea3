/*
 * Contract for an auth handler: start a request from an Activity, deliver a response for a
 * request, and route an incoming Intent to an event handler; each returns a boolean.
 */
package com.bytedance.sdk.account.open.tt.api;

import android.app.Activity;
import android.content.Intent;

import thirdparty.open.sdk.core.common.model.auth.AuthMessage;
import thirdparty.open.sdk.core.common.model.auth.AuthResponse;
import thirdparty.open.sdk.core.common.model.base.ApiEventHandler;

public interface ResultHandler {
    boolean handleActivity(Activity activity, AuthMessage.Request request);

    boolean handleResponse(AuthMessage.Request request, AuthResponse response);

    boolean handleIntent(Intent intent, ApiEventHandler handler);
}
