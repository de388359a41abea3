/*
 * Output of one SnapshotStrategy call: the bitmap and where it came from.
 */
package com.bytedance.screenshot.check.snapshot;

import android.graphics.Bitmap;

/**
 * 截屏结果集
 *
 */

public class SnapshotResult {
    //1.表示截屏来源于旧的缓存(前一次的缓存)
    //2.rebuild生成的新的缓存
    public int source = -1;

    public Bitmap bitmap;
}
