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
        com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool e = com.bumptech.glide.Glide.get(LynxEnv.getInstance().appContext).getBitmapPool();
        Bitmap require;
        // Any throwable from the allocation, out-of-memory included, is logged and turned into a
        // null result instead of being propagated.
        try {
            require = e.get(width, height, config);
        } catch (Throwable e_) {
            LLog.d("Image", "maybe oom: " + width + "x" + height + ", " + Log.getStackTraceString(new RuntimeException(e_)));
            return null;
        }
        if (null == require) {
            LLog.d("Image", "maybe oom " + Log.getStackTraceString(new OutOfMemoryError()));
            return null;
        }
        // The releaser hands the bitmap back to the same object that supplied it, looked up again
        // at release time.
        return new IEditor<>(require, new BitmapReleaser<Bitmap>() {
            @Override
            protected void release(Bitmap bitmap) {
                com.bumptech.glide.Glide.get(LynxEnv.getInstance().appContext).getBitmapPool().put(bitmap);
            }
        });
    }
}
