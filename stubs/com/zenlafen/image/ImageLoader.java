// Stand-in for the template engine's image loader base: the engine asks it to load a uri (load),
// and tells it when the image is released, the view destroyed, paused or resumed.
package com.zenlafen.image;

import android.net.Uri;

import com.zenlafen.tasm.behavior.LynxContext;

public abstract class ImageLoader {
    protected volatile boolean mDestroyed;

    public final void load(LynxContext context, Uri uri, ImageInfo info, MediaEditorViewModel callback) {
        onLoad(context, uri, info, callback);
    }

    public final void release() {
        onRelease();
    }

    public final void destroy() {
        mDestroyed = true;
        onDestroy();
    }

    public final void pause() {
        onPause();
    }

    public final void resume() {
        onResume();
    }

    protected abstract void onLoad(LynxContext context, Uri uri, ImageInfo info, MediaEditorViewModel callback);

    protected abstract void onRelease();

    protected abstract void onDestroy();

    protected abstract void onPause();

    protected abstract void onResume();
}
