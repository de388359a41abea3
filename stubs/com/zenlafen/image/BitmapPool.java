// Stand-in for the template engine's bitmap pool base: hands out a counted reference to a bitmap of
// the asked size and config.
package com.zenlafen.image;

import android.graphics.Bitmap;

import com.zenlafen.reference.IEditor;

public abstract class BitmapPool {
    public abstract IEditor<Bitmap> require(int width, int height, Bitmap.Config config);
}
