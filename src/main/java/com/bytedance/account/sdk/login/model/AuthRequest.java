/*
 * Request carrying a scene, a screen mode and a random request id on top of BaseRequest.
 */
package com.bytedance.account.sdk.login.model;

import android.text.TextUtils;

import java.util.UUID;

public class AuthRequest extends BaseRequest {
    /**
     * BaseRequest's constructor runs first, with its side effects. A null or empty screenMode
     * becomes "fullscreen", and each build draws a fresh UUID, so two builds from one builder get
     * different requestIds.
     */
    protected AuthRequest(Builder builder) {
        super(builder);
        this.scene = builder.scene;
        this.screenMode = builder.screenMode;
        if (TextUtils.isEmpty(this.screenMode)) {
            this.screenMode = "fullscreen";
        }
        requestId = UUID.randomUUID().toString();
    }

    public static class Builder extends BaseRequest.Builder<Builder>  {
        public String scene;
        public String screenMode;

        public Builder setScene(String scene) {
            this.scene = scene;
            return this;
        }

        public Builder setScreenMode(String screenMode) {
            this.screenMode = screenMode;
            return this;
        }

        public AuthRequest build() {
            return new AuthRequest(this);
        }
    }

    public String screenMode;
    public final String scene;
    public final String requestId;
}
