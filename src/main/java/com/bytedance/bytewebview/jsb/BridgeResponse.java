/*
 * Carries the outcome of one bridge fetch: body, status code, a success flag and the failure
 * cause, all filled in through Builder.
 */
package com.bytedance.bytewebview.jsb;

import com.bytedance.bytewebview.request.Response2;

public class BridgeResponse extends Response2 {

    public Throwable error;

    private BridgeResponse(Builder builder) {
        success = builder.success;
        error = builder.error;
        body = builder.body;
        code = builder.statusCode;

        // A non-null error overrides the builder's success flag, so a response never reports
        // success while carrying an error.
        if (error != null) {
            success = false;
        }
    }

    @Override
    public String getBody() {
        return body;
    }

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public boolean isSuccess() {
        return success;
    }

    public static class Builder {

        public boolean success;
        public Throwable error;
        public String body;
        /**
         * Left at 0 when unset, as in the failure responses built by FetchRequestService, where
         * body also stays null.
         */
        public int statusCode;

        public Builder setSuccess(boolean success) {
            this.success = success;
            return this;
        }

        public Builder setBody(String body) {
            this.body = body;
            return this;
        }

        public Builder setStatusCode(int statusCode) {
            this.statusCode = statusCode;
            return this;
        }

        public Builder setError(Throwable error) {
            this.error = error;
            return this;
        }

        public BridgeResponse build() {
            return new BridgeResponse(this);
        }

    }
}
