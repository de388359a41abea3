/*
 * Stand-in for the native function of com.bytedance.dreamworks.element.ImageClip (libdreamworks):
 * an image clip of MediaEngine whose pixels come from the image decoder, sized to the image.
 */
package nativeengine;

import com.bytedance.dreamworks.element.ImageClip;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ImageClip.class)
public class ShadowImageClip {

    @Implementation
    protected static long nativeCreateClip(String path, long editorHandle) {
        MediaEngine.scene(editorHandle);
        MediaEngine.Clip clip = MediaEngine.createClip(editorHandle, "image");
        clip.path = path;
        if (MediaEngine.imageDecoder != null) clip.image = MediaEngine.imageDecoder.decodeToBitmap(path);
        if (clip.image == null) throw new IllegalStateException("cannot decode " + path);
        clip.bounds = new float[]{0, 0, clip.image.getWidth(), clip.image.getHeight()};
        return clip.id;
    }
}
