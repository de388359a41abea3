/*
 * Three priority levels declared from lowest to highest, so the ordinal grows with priority.
 */
package com.bytedance.news.preload;

/**
 * Priority levels.
 */
public enum Priority {
    LOW,
    NORMAL,
    HIGH,
}
