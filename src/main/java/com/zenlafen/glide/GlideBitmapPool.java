/*
 * Supplies bitmaps from Glide's shared bitmap pool, found through the application context held by
 * LynxEnv. Each bitmap is wrapped in an IEditor whose releaser puts it back into the pool when it
 * is released.
 */
package com.zenlafen.glide;

import android.graphics.Bitmap;
import android.util.Log;

import com.zenlafen.reference.IEditor;
import com.zenlafen.reference.BitmapReleaser;
import com.zenlafen.image.BitmapPool;
import com.zenlafen.tasm.LynxEnv;
import com.zenlafen.tasm.base.LLog;

public class GlideBitmapPool extends BitmapPool {
    @Override
    public IEditor<Bitmap> require(int width, int height, Bitmap.Config config) {
        com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool = com.bumptech.glide.Glide.get(LynxEnv.getInstance().appContext).getBitmapPool();
        Bitmap pooledBitmap;
        // Any throwable from the pool, an out-of-memory error included, is logged with the
        // requested size and becomes a null result instead of propagating.
        try {
            pooledBitmap = pool.get(width, height, config);
        } catch (Throwable error) {
            LLog.d("Image", "maybe oom: " + width + "x" + height + ", " + Log.getStackTraceString(new RuntimeException(error)));
            return null;
        }
        // A null bitmap from the pool is also reported as null, so callers must handle null either
        // way.
        if (null == pooledBitmap) {
            LLog.d("Image", "maybe oom " + Log.getStackTraceString(new OutOfMemoryError()));
            return null;
        }
        return new IEditor<>(pooledBitmap, new BitmapReleaser<Bitmap>() {
            @Override
            protected void release(Bitmap bitmap) {
                com.bumptech.glide.Glide.get(LynxEnv.getInstance().appContext).getBitmapPool().put(bitmap);
            }
        });
    }
}
