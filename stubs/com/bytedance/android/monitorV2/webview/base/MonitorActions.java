// Stands in for the hybrid monitor SDK's MonitorActions role (a type only here).
package com.bytedance.android.monitorV2.webview.base;

public interface MonitorActions {
}
