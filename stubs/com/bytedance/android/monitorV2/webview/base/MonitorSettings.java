// Stands in for the hybrid monitor SDK's MonitorSettings role (a type only here).
package com.bytedance.android.monitorV2.webview.base;

public interface MonitorSettings {
}
