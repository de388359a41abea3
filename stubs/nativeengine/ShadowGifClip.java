/*
 * Stand-in for the native functions of com.bytedance.dreamworks.element.GifClip (libdreamworks): a
 * GIF clip of MediaEngine that shows the last frame its decoder handed over.
 */
package nativeengine;

import android.graphics.Bitmap;
import com.bytedance.dreamworks.api.IGifDecoder;
import com.bytedance.dreamworks.element.GifClip;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GifClip.class)
public class ShadowGifClip {

    /** The first argument is the GIF's duration, which the callers pass in its place. */
    @Implementation
    protected static long nativeCreateGifClip(int index, int frameRate, long editorHandle) {
        MediaEngine.scene(editorHandle);
        MediaEngine.Clip clip = MediaEngine.createClip(editorHandle, "gif");
        clip.duration = index;
        clip.frameRate = frameRate;
        return clip.id;
    }

    @Implementation
    protected static void nativeSetGifDecoder(long clipHandle, IGifDecoder decoder) {
        MediaEngine.Clip clip = MediaEngine.clip(clipHandle);
        if (clip != null) clip.gifDecoder = decoder;
    }

    @Implementation
    protected static void nativeUpdateImage(long clipHandle, Bitmap bitmap) {
        MediaEngine.Clip clip = MediaEngine.clip(clipHandle);
        if (clip == null) return;
        if (clip.image == null) clip.bounds = new float[]{0, 0, bitmap.getWidth(), bitmap.getHeight()};
        clip.image = bitmap;
    }
}
