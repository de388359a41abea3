// Stands in for the hybrid monitor SDK's custom report type.
package com.bytedance.android.monitorV2.entity;

public class CustomInfo {
}
