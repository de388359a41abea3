/*
 * Snapshots a view by turning on its drawing cache and handing out the cache bitmap; release turns
 * the cache off again, and source stays -1.
 */
package com.bytedance.screenshot.check.snapshot;

import android.view.View;

/**
 * 向系统请求绘制缓存
 */

public class DrawingCacheSnapshotter implements SnapshotStrategy{
    @Override
    public SnapshotResult snapshot(View view) {
        SnapshotResult result = new SnapshotResult();
        if(!view.isDrawingCacheEnabled()){
            view.setDrawingCacheEnabled(true);
        }
        result.bitmap = view.getDrawingCache();
        return result;
    }

    //请求系统回收绘制缓存
    @Override
    public void release(View view) {
        if(view.isDrawingCacheEnabled()){
            view.setDrawingCacheEnabled(false);
        }
    }

}
