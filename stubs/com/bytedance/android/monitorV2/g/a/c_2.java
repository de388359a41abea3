// Stand-in for the hybrid monitor SDK's config: the app's build, report host, device and install
// ids, channel, version and user id, built by a_2.
package com.bytedance.android.monitorV2.g.a;

/**
 * Plain fields hold the monitor's report settings; the nested builder writes each chained setter
 * into one instance, which a() returns without copying.
 */
public class c_2 {
    public String buildCode;
    public String reportHost;
    public String installId;
    public String deviceId;
    public String channel;
    public String versionCode;
    public String userId;

    public static a_2 a_2() {
        return new a_2();
    }

    public static class a_2 {
        private final c_2 config = new c_2();

        private a_2() {
        }

        public a_2 a(String buildCode) {
            config.buildCode = buildCode;
            return this;
        }

        public a_2 b(String reportHost) {
            config.reportHost = reportHost;
            return this;
        }

        public a_2 c(String installId) {
            config.installId = installId;
            return this;
        }

        public a_2 d(String deviceId) {
            config.deviceId = deviceId;
            return this;
        }

        public a_2 e(String channel) {
            config.channel = channel;
            return this;
        }

        public a_2 f(String versionCode) {
            config.versionCode = versionCode;
            return this;
        }

        public a_2 g(String userId) {
            config.userId = userId;
            return this;
        }

        public c_2 a() {
            return config;
        }
    }
}
