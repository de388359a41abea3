// Stands in for the hybrid monitor SDK's event report type.
package com.bytedance.android.monitorV2.entity;

public class EventData {
}
