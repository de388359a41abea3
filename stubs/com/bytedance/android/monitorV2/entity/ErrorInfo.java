// Stands in for the hybrid monitor SDK's error report: the message of one JS bridge error.
package com.bytedance.android.monitorV2.entity;

public class ErrorInfo {
    public String errorMsg;
}
