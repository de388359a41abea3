/*
 * Stand-in for the native side of com.bytedance.dreamworks.codec.ImageDecoder (libdreamworks):
 * MediaEngine loads the pixels of image clips through the decoder handed in here.
 */
package nativeengine;

import com.bytedance.dreamworks.codec.IImageDecoder;
import com.bytedance.dreamworks.codec.ImageDecoder;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ImageDecoder.class)
public class ShadowImageDecoder {

    @Implementation
    protected static void nativeSetImageDecoder(IImageDecoder imageDecoder) {
        MediaEngine.imageDecoder = imageDecoder;
    }
}
