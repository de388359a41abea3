/*
 * Adds a JsonResultHandler to the base request. The builder has no setter for it, so callers
 * assign its public field before build().
 */
package com.bytedance.account.sdk.login.model;

import com.bytedance.account.sdk.login.callback.JsonResultHandler;

public class ExtraRequest extends BaseRequest {
    protected ExtraRequest(Builder builder) {
        super(builder);
        this.resultHandler = builder.resultHandler;
    }
    public final JsonResultHandler resultHandler;

    public static class Builder extends BaseRequest.Builder<Builder> {
        public JsonResultHandler resultHandler;

        public ExtraRequest build() {
            return new ExtraRequest(this);
        }
    }
}
