// Stands in for the APM SDK's dynamic-parameters type.
package com.bytedance.apm.core;

public interface ApmContext {
}
