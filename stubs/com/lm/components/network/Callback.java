// Stand-in for the network SDK's completion callback, run once the network stack is started.
package com.lm.components.network;

public interface Callback {
    void onComplete();
}
