package com.bytedance.account.sdk.login.model;

import com.bytedance.account.sdk.login.callback.JsonResultHandler;

public class ExtraRequest extends BaseRequest {
    protected ExtraRequest(Builder builder) {
        super(builder);
        this.colorConfig = builder.colorConfig;
    }
    public final JsonResultHandler colorConfig;

    public static class Builder extends BaseRequest.Builder<Builder> {
        public JsonResultHandler colorConfig;

        public ExtraRequest build() {
            return new ExtraRequest(this);
        }
    }
}
