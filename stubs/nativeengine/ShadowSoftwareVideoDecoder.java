/*
 * Stand-in for the native FFmpeg video decoder behind
 * com.bytedance.heycan.codec.decoder.video.SoftwareVideoDecoder (libaudioffmmpeg): sizes and
 * durations come from Android's MediaMetadataRetriever; a prepare delivers the first frame and each
 * decode hands its frame back from a decoder thread, once the caller waits for it.
 */
package nativeengine;

import android.media.MediaMetadataRetriever;
import android.util.Size;
import android.view.Surface;
import com.bytedance.heycan.codec.decoder.video.OnDecodeFrameCallback;
import com.bytedance.heycan.codec.decoder.video.SoftwareVideoDecoder;
import com.bytedance.heycan.codec.log.INativeLogger;
import java.util.concurrent.atomic.AtomicLong;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SoftwareVideoDecoder.class)
public class ShadowSoftwareVideoDecoder {

    /** The decoder's own thread, whose decode calls do not wait for the frame. */
    private static final String DECODER_THREAD = "com.bytedance.heycan.FFmpegVideoDecoder";
    private static final AtomicLong handles = new AtomicLong();
    private static volatile INativeLogger logger;

    private OnDecodeFrameCallback callback;
    private long duration;
    private volatile boolean released;

    @Implementation
    protected long nativeInit(String path, OnDecodeFrameCallback videoDecoder) {
        callback = videoDecoder;
        duration = getDuration(path);
        return handles.incrementAndGet();
    }

    @Implementation
    protected void nativePrepare(long nativeHandle, Surface surface) {
        if (logger != null) logger.i("audioffmmpeg", "ShadowSoftwareVideoDecoder.java", 0, "prepare", "prepared " + nativeHandle);
        callback.onDecodeFrame(0, false);
    }

    /** False past the end of the video; else the frame comes back on a decoder thread. */
    @Implementation
    protected boolean nativeDecodeFrame(long nativeHandle, long timestampMs) {
        if (released || timestampMs < 0 || (duration > 0 && timestampMs > duration)) return false;
        Thread caller = Thread.currentThread();
        boolean callerWaits = !DECODER_THREAD.equals(caller.getName());
        Thread decode = new Thread(() -> {
            long until = System.currentTimeMillis() + 2000;
            while (callerWaits && caller.getState() != Thread.State.WAITING && System.currentTimeMillis() < until) {
                Thread.yield();
            }
            if (!released) callback.onDecodeFrame((int) timestampMs, true);
        }, "audioffmmpeg-decode");
        decode.setDaemon(true);
        decode.start();
        return true;
    }

    @Implementation
    protected void nativeRelease(long nativeHandle) {
        released = true;
    }

    @Implementation
    protected static void nativeSetLogImpl(INativeLogger log) {
        logger = log;
    }

    @Implementation
    protected static Size getVideoSize(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            int width = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int height = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            int rotation = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            return rotation % 180 == 0 ? new Size(width, height) : new Size(height, width);
        } catch (RuntimeException e) {
            return new Size(0, 0);
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    @Implementation
    protected static long getDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static int parse(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
