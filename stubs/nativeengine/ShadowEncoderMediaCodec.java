/*
 * Stand-in for the surface input of an Android video encoder (MediaCodec.createInputSurface and
 * signalEndOfInputStream), which Robolectric's MediaCodec does not have: the input surface is a
 * plain Surface, and each frame the media engine draws onto it is queued to the codec as an input
 * buffer of its ARGB bytes (as many as the buffer holds), so the codec's output reaches the muxer.
 */
package nativeengine;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.view.Surface;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaCodec;

@Implements(MediaCodec.class)
public class ShadowEncoderMediaCodec extends ShadowMediaCodec {

    private static final Map<Surface, MediaCodec> inputSurfaces = new ConcurrentHashMap<>();

    @RealObject
    private MediaCodec codec;

    @Implementation
    protected Surface createInputSurface() {
        Surface surface = new Surface(new SurfaceTexture(0));
        inputSurfaces.put(surface, codec);
        return surface;
    }

    @Implementation
    protected void signalEndOfInputStream() {
        int index = codec.dequeueInputBuffer(0);
        if (index >= 0) codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
    }

    /** Queues the frame to the codec whose input surface it was drawn on, if any. */
    static void queueFrame(Surface surface, Bitmap frame, long presentationTimeUs) {
        MediaCodec codec = inputSurfaces.get(surface);
        if (codec == null) return;
        int index = codec.dequeueInputBuffer(0);
        if (index < 0) return;
        ByteBuffer pixels = ByteBuffer.allocate(frame.getByteCount());
        frame.copyPixelsToBuffer(pixels);
        ByteBuffer input = codec.getInputBuffer(index);
        int size = Math.min(input.remaining(), pixels.capacity());
        input.put(pixels.array(), 0, size);
        codec.queueInputBuffer(index, 0, size, presentationTimeUs, 0);
    }
}
