// Stands in for the APM SDK's report pipeline part ReportHandler (a type only here).
package com.bytedance.apm.pipeline;

public interface ReportHandler {
}
