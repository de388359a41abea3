package com.bytedance.sdk.account.platform.b;

import java.util.Set;

// Stand-in for the platform sign-in SDK's authorization request (scopes, state, entry activity).
public class i {
    public Set<String> scopes;
    public String state;
    public String entryActivity;

    public class a_2 {
        public a_2 a(Set<String> scopes) {
            i.this.scopes = scopes;
            return this;
        }

        public a_2 a(String state) {
            i.this.state = state;
            return this;
        }

        public a_2 b(String entryActivity) {
            i.this.entryActivity = entryActivity;
            return this;
        }

        public i a() {
            return i.this;
        }
    }
}
