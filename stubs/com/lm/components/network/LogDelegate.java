// Stand-in for the network SDK's log callback, which the app implements.
package com.lm.components.network;

public interface LogDelegate {
    void info(String tag, String msg);

    void error(String tag, String msg, Throwable tr);

    void warn(String tag, String msg);

    void debug(String tag, String msg);
}
