/*
 * Collects per-carrier app credentials and a required result listener before the one-key service
 * is built. Each setter replaces the whole config for one carrier and returns the builder, so
 * calls can be chained in any order. A carrier whose setter is never called keeps a null config,
 * and OneKeyManager hands that null straight to the matching carrier constructor.
 */
package com.bytedance.sdk.account.platform.onekey;

public class OneKeyBuilder {

    public static class MobileConfig {
        public String appId;
        public String appSecret;

        public MobileConfig(String appId, String appSecret) {
            this.appId = appId;
            this.appSecret = appSecret;
        }
    }

    public static class UnicomConfig {
        public String appId;
        public String appSecret;

        public UnicomConfig(String appId, String appSecret) {
            this.appId = appId;
            this.appSecret = appSecret;
        }
    }

    public static class TelecomConfig {
        public String appId;
        public String appSecret;
        /**
         * Starts false, and nothing here sets it to true; calling setTelecomConfig again makes a
         * fresh config, so any earlier change to this flag is lost.
         */
        public boolean enabled = false;

        public TelecomConfig(String appId, String appSecret) {
            this.appId = appId;
            this.appSecret = appSecret;
        }
    }

    public MobileConfig mobileConfig;
    public UnicomConfig unicomConfig;
    public TelecomConfig telecomConfig;

    /**
     * Fixed at construction; OneKeyManager passes it to NetworkHelper and uses it for every
     * reported event.
     */
    public final ResultListener listener;

    public OneKeyBuilder(ResultListener listener) {
        this.listener = listener;
    }

    public OneKeyBuilder setTelecomConfig(String appId, String appSecret) {
        this.telecomConfig = new TelecomConfig(appId, appSecret);
        return this;
    }

    public OneKeyBuilder setMobileConfig(String appId, String appSecret) {
        this.mobileConfig = new MobileConfig(appId, appSecret);
        return this;
    }

    public OneKeyBuilder setUnicomConfig(String appId, String appSecret) {
        this.unicomConfig = new UnicomConfig(appId, appSecret);
        return this;
    }
}
