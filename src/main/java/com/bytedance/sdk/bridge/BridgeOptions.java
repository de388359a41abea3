/*
 * Provides a read-only view over a Values record. Builder setters store code, name, url, title and
 * the enabled flag, and build() copies them into a new Values that the getters read. Each build()
 * makes its own Values, so changing the Builder afterwards does not alter options already built.
 */
package com.bytedance.sdk.bridge;

public class BridgeOptions {
    private Values values;
    private BridgeOptions(Values values) {
        this.values = values;
    }

    public int getCode() {
        return values.code;
    }

    public String getName() {
        return values.name;
    }

    public String getUrl() {
        return values.url;
    }

    public String getTitle() {
        return values.title;
    }

    public boolean isEnabled() {
        return values.enabled;
    }

    public String getTag() { return values.tag;}

    private static class Values {
        public int code;
        public String name;
        public String url;
        public String title;
        public boolean enabled;
        public String tag;
    }

    /**
     * Unset fields keep Java defaults, so build() with no setters called yields code 0, enabled
     * false and null for every string.
     */
    public static class Builder {
        private int code;
        private String name;
        private String url;
        private String title;
        private boolean enabled;
        private String tag;

        public Builder setCode(int code) {
            this.code = code;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public BridgeOptions build() {
            Values values = new Values();
            values.title = title;
            values.code = code;
            values.name = name;
            values.url = url;
            values.enabled = enabled;
            values.tag = tag;

            return new BridgeOptions(values);
        }
    }
}
