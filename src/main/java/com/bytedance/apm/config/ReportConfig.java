/*
 * Carries one report's name, numeric type, payload, header and extra JSON plus an enabled flag.
 * The values are assembled by a fluent Builder and copied by reference into public, mutable
 * fields. Nothing is validated, so unset values stay null, 0 or false.
 */
package com.bytedance.apm.config;

import org.json.JSONObject;

public class ReportConfig {

    public String name;

    public int type;

    public JSONObject payload;

    public JSONObject header;

    public JSONObject extra;

    public boolean enabled;

    public static Builder builder() {
        return new Builder();
    }

    public ReportConfig(Builder builder) {
        name = builder.name;
        type = builder.type;
        payload = builder.payload;
        header = builder.header;
        extra = builder.extra;
        enabled = builder.enabled;
    }

    public final static class Builder {

        public String name;
        public int type;
        public JSONObject payload;
        public JSONObject header;
        public JSONObject extra;
        public boolean enabled;

        /**
         * Private, so builders come only from ReportConfig.builder().
         */
        private Builder() {
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public Builder setPayload(JSONObject payload) {
            this.payload = payload;
            return this;
        }

        public Builder setHeader(JSONObject header) {
            this.header = header;
            return this;
        }

        public Builder setExtra(JSONObject extra) {
            this.extra = extra;
            return this;
        }

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        /**
         * Each call makes a new ReportConfig sharing the same JSONObject instances, so mutating
         * payload later shows in every config built from it.
         */
        public ReportConfig build() {
            return new ReportConfig(this);
        }

    }

}
