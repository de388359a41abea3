// Stands in for the hybrid container's event type and its detail.
package com.bytedance.hybrid.core;

public class HybridEvent {
    public static class Detail {
    }
}
