// Stands in for the APM SDK's default sampling strategy (a type only here).
package com.bytedance.apm.strategy;

public class DefaultStrategy implements SamplingStrategy {
}
