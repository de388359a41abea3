// Stands in for the APM SDK's trace settings type.
package com.bytedance.apm.trace;

public class TraceConfig {
}
