// Stand-in for the device-register SDK's switches and its listener a_2: a(success, extra) remote
// config, a(success) ids loaded locally, a(did, iid) ids changed.
package com.ss.android.deviceregister;

public class e {
    public interface a_2 {
        void a(boolean success, boolean extra);

        void a(boolean success);

        void a(String did, String iid);
    }

    private static volatile boolean sharedStorage;

    public static void a(boolean needSharedStorage, boolean deleteSharedStorage) {
        sharedStorage = needSharedStorage && !deleteSharedStorage;
    }
}
