/*
 * Stand-in for the native functions of com.bytedance.dreamworks.element.VideoClip (libdreamworks):
 * a video clip of MediaEngine driven by the host's decoder, with tasks run on the engine's render
 * thread.
 */
package nativeengine;

import com.bytedance.dreamworks.api.IVideoDecoder;
import com.bytedance.dreamworks.element.VideoClip;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(VideoClip.class)
public class ShadowVideoClip {

    /** Counts the frames the decoder has uploaded. */
    @Implementation
    protected static void nativeUpdateYuv(long clipHandle, float[] textureMatrix) {
        MediaEngine.Clip clip = MediaEngine.clip(clipHandle);
        if (clip != null) clip.frames++;
    }

    @Implementation
    protected static void nativeSetVideoDecoder(long clipHandle, IVideoDecoder decoder) {
        MediaEngine.Clip clip = MediaEngine.clip(clipHandle);
        if (clip != null) clip.videoDecoder = decoder;
    }

    @Implementation
    protected static void nativePostOnRenderThread(long clipHandle, Runnable runnable) {
        MediaEngine.renderThread.execute(runnable);
    }

    @Implementation
    protected static long nativeCreateVideoClip(int frameRate, long editorHandle) {
        MediaEngine.scene(editorHandle);
        return MediaEngine.createClip(editorHandle, "video").id;
    }

    /**
     * The clip plays for the given duration (the callers pass it as index) at the given size;
     * the texture id for the decoder is the clip's handle.
     */
    @Implementation
    protected static int nativeSetInput(long clipHandle, int index, int width, int height) {
        MediaEngine.Clip clip = MediaEngine.clip(clipHandle);
        clip.duration = index;
        clip.bounds = new float[]{0, 0, width, height};
        return (int) clipHandle;
    }
}
