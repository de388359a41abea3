/*
 * Dispatches UI methods called by name to the matching UIFilterImage method, passing the params
 * and the callback through unchanged.
 */
package com.bytedance.lynx.tasm.ui.imageloader;

import com.zenlafen.react.bridge.Callback;
import com.zenlafen.react.bridge.ReadableMap;

public class UIFilterImage$$MethodInvoker implements com.zenlafen.tasm.behavior.utils.a_2<UIFilterImage> {
    @Override
    public void invoke(UIFilterImage ui, String method, ReadableMap params, Callback callback) {
        try {
            switch (method) {
                case "takeScreenshot": {
                    ui.takeScreenshot(params, callback);
                    break;
                }
                case "boundingClientRect": {
                    ui.boundingClientRect(params, callback);
                    break;
                }
                case "requestUIInfo": {
                    ui.requestUIInfo(params, callback);
                    break;
                }
                case "scrollIntoView": {
                    // scrollIntoView gets no callback, so this path sends no reply.
                    ui.scrollIntoView(params);
                    break;
                }

                default: {
                    // Unknown method names are answered by invoking the callback with code 3
                    // rather than by throwing.
                    callback.invoke(3);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from a handler is printed and rethrown unchecked, with the method name
            // and the cause text in the message.
            throw new RuntimeException("invokeMethod error: " + method + "\n" + e.toString());
        }
    }
}
