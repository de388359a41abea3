// Stand-in for the remote-settings SDK's lazy config: the update version code, built by a_2.
package com.bytedance.news.common.settings;

public class c_2 {
    public final String updateVersionCode;

    private c_2(String updateVersionCode) {
        this.updateVersionCode = updateVersionCode;
    }

    public static class a_2 {
        private String updateVersionCode = "";

        public a_2 a(String updateVersionCode) {
            this.updateVersionCode = updateVersionCode;
            return this;
        }

        public c_2 a() {
            return new c_2(updateVersionCode);
        }
    }
}
