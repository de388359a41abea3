// Stand-in for the network SDK's callback for the cookie hosts the network config names.
package com.lm.components.network;

import java.util.List;

public interface NetworkCallback {
    void onUrlsReceived(List<String> cookieHostList);
}
