package com.bytedance.sdk.account.request;

// Stand-in for the passport SDK: a request for an SMS code of one type to one mobile (null: the user's own).
public class SmsCodeRequest {
    private static boolean configType;

    /**
     * Whether code requests ask for the configured code type; kept for the next request.
     */
    public static void setConfigType(boolean value) {
        configType = value;
    }

    public static boolean getConfigType() {
        return configType;
    }

    public final String mobile;
    public final int type;

    private SmsCodeRequest(Builder builder) {
        mobile = builder.mobile;
        type = builder.type;
    }

    public static class Builder {
        private final String mobile;
        private final int type;

        public Builder(String mobile, int type) {
            this.mobile = mobile;
            this.type = type;
        }

        public SmsCodeRequest build() {
            return new SmsCodeRequest(this);
        }
    }
}
