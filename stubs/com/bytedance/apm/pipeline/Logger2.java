// Stands in for the APM SDK's report pipeline part Logger2 (a type only here).
package com.bytedance.apm.pipeline;

public interface Logger2 {
}
