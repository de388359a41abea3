/*
 * Contract for taking a bitmap snapshot of a view and releasing what the snapshot held.
 */
package com.bytedance.screenshot.check.snapshot;

import android.view.View;

/**
 * 截屏策略
 */

public interface SnapshotStrategy {
    SnapshotResult snapshot(View view);
    void release(View view);
}
