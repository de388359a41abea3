// Stand-in for the deep-link (UG) SDK's app-link callback: the hosts of the app's links, and the
// app's handler for a link opened from one of them.
package com.bytedance.ug.sdk.deeplink;

import java.util.List;

public interface CallBackForAppLink {
    boolean dealWithSchema(String schema);

    List<String> getHostList();
}
