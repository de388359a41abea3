// Stand-in for the template engine's image load callback: the first result (a bitmap reference or
// the error) and each later frame of an animation.
package com.zenlafen.image;

import android.graphics.Bitmap;
import android.net.Uri;

import com.zenlafen.reference.IEditor;

public interface MediaEditorViewModel {
    void onResult(Uri uri, IEditor<Bitmap> image);

    void onResult(Uri uri, Throwable error);

    void onFrame(Uri uri, IEditor<Bitmap> frame);

    void onFrame(Uri uri, Throwable error);
}
