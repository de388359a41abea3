// Stands in for the APM SDK's sampling strategy type.
package com.bytedance.apm.strategy;

public interface SamplingStrategy {
}
