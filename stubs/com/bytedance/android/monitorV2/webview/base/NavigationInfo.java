// Stands in for the hybrid monitor SDK's navigation record type.
package com.bytedance.android.monitorV2.webview.base;

public class NavigationInfo {
}
