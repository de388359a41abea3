package com.bytedance.sdk.account.platform.base;

import java.util.Set;

// Stand-in for the platform sign-in SDK: an authorization request to a platform app.
public class AuthRequest {
    public String state;
    public String entryActivity;
    public Set<String> scopes;

    public class Builder {
        public Builder setState(String state) {
            AuthRequest.this.state = state;
            return this;
        }

        public Builder setEntryActivity(String entryActivity) {
            AuthRequest.this.entryActivity = entryActivity;
            return this;
        }

        public Builder setScopes(Set<String> scopes) {
            AuthRequest.this.scopes = scopes;
            return this;
        }

        public AuthRequest build() {
            return AuthRequest.this;
        }
    }
}
