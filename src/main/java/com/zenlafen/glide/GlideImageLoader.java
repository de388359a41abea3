/*
 * Loads an image through Glide and hands it to a MediaEditorViewModel as pooled bitmap copies
 * wrapped in reference-counted IEditor handles. onLoad moves to the UI thread, where it drops the
 * previous load's frames and GIF and records the current uri and info. It then runs the Glide
 * request on an executor. Results come back to the UI thread and are delivered only if they still
 * match the current source. A static image is copied once, while a GIF is animated through a
 * FrameCallback that copies each frame. A frame is skipped while more than one earlier frame is
 * still held by the consumer.
 */
package com.zenlafen.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.zenlafen.image.ImageInfo;
import com.zenlafen.image.MediaEditorViewModel;
import com.zenlafen.image.ImageLoader;
import com.zenlafen.reference.BitmapReleaser;
import com.zenlafen.reference.IEditor;
import com.zenlafen.tasm.behavior.LynxContext;
import com.zenlafen.tasm.utils.SubscriberIndex;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class GlideImageLoader extends ImageLoader {
    /**
     * Frames handed to the callback that this loader still holds one reference to.
     * getPendingFrameCount trims them and releasePre releases them all.
     */
    private final List<IEditor<Bitmap>> mPendingFrame = new LinkedList<>();
    /**
     * Written in onLoad on the caller's thread and cleared on the UI thread, but read by the load
     * task on the executor. It is volatile so those threads see the latest value. It is null after
     * onDestroy.
     */
    public volatile Context mContext;
    /**
     * Source of the most recent load. isTargetSource compares results against this pair to discard
     * stale ones.
     */
    public Uri mCurUri;
    public ImageInfo mCurInfo;
    /**
     * The GIF currently animating and its frame callback. Both are cleared by releasePre and used
     * by onPause and onResume.
     */
    public GifDrawable mGifDrawable;
    private FrameCallback mCallback;

    @Override
    protected void onLoad(LynxContext context, final Uri uri, final ImageInfo info, final MediaEditorViewModel callback) {
        // The application context is kept rather than the LynxContext, and it is set before the
        // load task that reads it is posted.
        mContext = context.getApplicationContext();
        SubscriberIndex.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mDestroyed) {
                    return;
                }
                // Old frames and any running GIF are dropped before the new source is recorded, so
                // late results from the earlier request then fail isTargetSource.
                releasePre();
                mCurUri = uri;
                mCurInfo = info;
                Runnable loadTask = new Runnable() {
                    @Override
                    public void run() {
                        if (mDestroyed) {
                            return;
                        }
                        load(mContext, uri, info, callback);
                    }
                };
                // The load runs off the UI thread. The destroyed check is repeated inside the task
                // because destruction can happen between posting and running.
                ExecutorHolder.getExecutor().execute(loadTask);
            }
        });
    }

    public void load(Context context, final Uri uri, final ImageInfo info, final MediaEditorViewModel callback) {
        RequestBuilder<Drawable> builder = Glide.with(context).asDrawable().load(uri);
        // Resizing happens only when it is allowed and at least one side is given. A missing side
        // becomes 1, so width 200 with height -1 overrides to 200x1.
        if (null != info && !info.noResize && (info.width != -1 || info.height != -1)) {
            int width = info.width != -1 ? info.width : 1;
            int height = info.height != -1 ? info.height : 1;
            builder = builder.override(width, height);
        }
        // The listener only reports failures. Returning false from both methods leaves Glide's
        // normal handling in place, so success still reaches the target below.
        builder.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(final GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                SubscriberIndex.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mDestroyed) {
                            return;
                        }
                        // A failure is reported only for the current source and only when there is
                        // a callback.
                        if (isTargetSource(uri, info) && callback != null) {
                            callback.onResult(uri, new RuntimeException(e));
                        }
                    }
                });
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                return false;
            }
        }).into(new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(final Drawable resource, Transition<? super Drawable> transition) {
                SubscriberIndex.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mDestroyed) {
                            return;
                        }
                        if (isTargetSource(uri, info)) {
                            notifyResourceReady(uri, info, resource, callback);
                        }
                    }
                });
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {

            }
        });
    }

    public void notifyResourceReady(final Uri uri, final ImageInfo info, Drawable resource, final MediaEditorViewModel callback) {
        if (null == callback) {
            return;
        }
        // Bounds are set to the intrinsic size so that draw renders the whole image. Each GIF
        // frame drawn later by FrameCallback uses these same bounds.
        resource.setBounds(0, 0, resource.getIntrinsicWidth(), resource.getIntrinsicHeight());
        if (resource instanceof GifDrawable) {
            mCallback = new FrameCallback(uri, callback, info);
            mGifDrawable = (GifDrawable) resource;
            // With no info, the GIF loops forever.
            mGifDrawable.setLoopCount(null == info ? GifDrawable.LOOP_FOREVER : info.loopCount);
            // The drawable calls invalidateDrawable on this callback for each new frame, which is
            // how frames reach updateBitmap.
            mGifDrawable.setCallback(mCallback);
            mGifDrawable.start();
        } else {
            // Captures the drawable's bitmap instead of actually drawing it
            resource.draw(new Canvas() {
                @Override
                public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
                    // The drawable's bitmap is copied into a pooled bitmap so the consumer owns an
                    // independent copy. A failed copy is delivered as an error result instead.
                    Bitmap copyBitmap;
                    try {
                        copyBitmap = copyBitmap(bitmap);
                    } catch (Throwable e) {
                        callback.onResult(uri, e);
                        return;
                    }
                    // Ownership of the copy passes to the callback, and releasing it returns the
                    // bitmap to Glide's pool.
                    callback.onResult(uri, new IEditor<Bitmap>(copyBitmap, new BitmapReleaser<Bitmap>() {
                        @Override
                        protected void release(Bitmap bitmap) {
                            Glide.get(GlideImageLoader.this.mContext).getBitmapPool().put(bitmap);
                        }
                    }));
                }
            });
        }
    }

    /**
     * Every caller posts this to the UI thread. It releases this loader's reference to each
     * pending frame, then stops the GIF and detaches its callback so no more frames are captured.
     */
    public void releasePre() {
        for (IEditor<Bitmap> frame : mPendingFrame) {
            frame.release();
        }
        mPendingFrame.clear();
        if (null != mGifDrawable) {
            mGifDrawable.stop();
            mGifDrawable.setCallback(null);
            mGifDrawable = null;
        }
        mCallback = null;
    }

    /**
     * Called from FrameCallback for each animation frame the GIF draws.
     */
    public void updateBitmap(FrameCallback frame, Bitmap bitmap, Uri uri, ImageInfo info, MediaEditorViewModel callback) {
        if (mDestroyed) {
            return;
        }
        // With two frames still held by the consumer the count is 2, so this frame is dropped
        // without being copied.
        if (getPendingFrameCount() > 1) {
            return;
        }
        if (isTargetSource(uri, info)) {
            Bitmap copyBitmap;
            try {
                copyBitmap = copyBitmap(bitmap);
            } catch (Throwable e) {
                if (null == callback) {
                    return;
                }
                // The first result of an animation goes through onResult and later ones through
                // onFrame, for errors and bitmaps alike. The first flag is cleared either way.
                if (frame.first) {
                    frame.first = false;
                    callback.onResult(uri, e);
                } else {
                    callback.onFrame(uri, e);
                }
                return;
            }
            if (null == callback) {
                return;
            }
            IEditor<Bitmap> frameRef = new IEditor<>(copyBitmap, new BitmapReleaser<Bitmap>() {
                @Override
                protected void release(Bitmap bitmap) {
                    Glide.get(GlideImageLoader.this.mContext).getBitmapPool().put(bitmap);
                }
            });

            // The loader keeps frameRef in the list and hands out a retained second reference.
            // getPendingFrameCount treats a count of 1 as meaning the consumer has released its
            // reference.
            mPendingFrame.add(frameRef);
            IEditor<Bitmap> retain = frameRef.retain();

            if (frame.first) {
                frame.first = false;
                callback.onResult(uri, retain);
            } else {
                callback.onFrame(uri, retain);
            }
        }
    }

    // Drops frames that are no longer referenced by anyone but this loader
    private int getPendingFrameCount() {
        Iterator<IEditor<Bitmap>> iterator = mPendingFrame.iterator();
        while (iterator.hasNext()) {
            IEditor<Bitmap> frame = iterator.next();
            if (frame.getRefCount() == 1) {
                iterator.remove();
                frame.release();
            }
        }
        // What remains are frames the consumer still holds, which updateBitmap uses to throttle.
        return mPendingFrame.size();
    }

    /**
     * Draws the source into a pooled bitmap of the same size and config. Anything thrown by the
     * pool or the drawing propagates, and callers report it through the callback.
     */
    public Bitmap copyBitmap(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap reuse = Glide.get(mContext).getBitmapPool().get(width, height, source.getConfig());
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setFilterBitmap(true);
        new Canvas(reuse).drawBitmap(source, new Rect(0, 0, source.getWidth(), source.getHeight()), new Rect(0, 0, reuse.getWidth(), reuse.getHeight()), paint);
        return reuse;
    }

    /**
     * Both uri and info must match the latest load for a result to count as current.
     */
    public boolean isTargetSource(Uri uri, ImageInfo info) {
        return equals(mCurUri, uri) && equals(mCurInfo, info);
    }

    /**
     * Two nulls are equal. Otherwise a non-null first value decides through its own equals.
     */
    private boolean equals(Object o1, Object o2) {
        return o1 == o2 || (null != o1 && o1.equals(o2));
    }

    @Override
    protected void onRelease() {
        // Frees the current frames and GIF on the UI thread but keeps the context, unlike
        // onDestroy.
        SubscriberIndex.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                releasePre();
            }
        });
    }

    @Override
    protected void onDestroy() {
        SubscriberIndex.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                releasePre();
                mContext = null;
            }
        });
    }

    @Override
    protected void onPause() {
        // Only a current GIF is stopped or restarted. Static images are unaffected by pause and
        // resume.
        SubscriberIndex.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null == mGifDrawable) {
                    return;
                }
                mGifDrawable.stop();
            }
        });
    }

    @Override
    protected void onResume() {
        SubscriberIndex.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null == mGifDrawable) {
                    return;
                }
                mGifDrawable.start();
            }
        });
    }

    /**
     * Receives the GIF drawable's callbacks. Each invalidation draws the current frame into a
     * capturing canvas, and scheduling goes to a main-thread Handler keyed by the drawable.
     */
    class FrameCallback implements Drawable.Callback {
        private final Handler handler = new Handler(Looper.getMainLooper());
        /**
         * True until the first frame or error has been delivered through onResult.
         */
        public boolean first = true;
        public final Uri uri;
        public final MediaEditorViewModel callback;
        public final ImageInfo info;

        public FrameCallback(Uri uri, MediaEditorViewModel callback, ImageInfo info) {
            this.uri = uri;
            this.callback = callback;
            this.info = info;
        }

        @Override
        public void invalidateDrawable(Drawable who) {
            if (mDestroyed) {
                return;
            }
            // Captures the current animation frame's bitmap
            who.draw(new Canvas() {
                @Override
                public void drawBitmap(final Bitmap bitmap, Rect src, Rect dst, Paint paint) {
                    updateBitmap(FrameCallback.this, bitmap, uri, info, callback);
                }
            });
        }

        @Override
        public void scheduleDrawable(Drawable who, final Runnable what, long when) {
            if (mDestroyed) {
                return;
            }
            // The drawable is the token, so unscheduleDrawable removes only its runnables. The
            // time value is in uptime milliseconds, as postAtTime expects.
            handler.postAtTime(what, who, when);
        }

        @Override
        public void unscheduleDrawable(Drawable who, Runnable what) {
            // There is no destroyed check here, so scheduled frame updates can still be cancelled
            // after destruction.
            handler.removeCallbacks(what, who);
        }
    }
}
