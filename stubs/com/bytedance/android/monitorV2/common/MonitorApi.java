// Stands in for the hybrid monitor SDK's API role (a type only here).
package com.bytedance.android.monitorV2.common;

public interface MonitorApi {
}
