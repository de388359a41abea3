/*
 * Stand-in for the native waveform extraction behind
 * com.bytedance.heycan.codec.decoder.audio.WaveExtractor (libaudioffmmpeg): the first audio track
 * is decoded to 16-bit PCM with Android's MediaExtractor and MediaCodec, and each of the count
 * points is the peak sample of its share of the track, placed at the start time of that share.
 */
package nativeengine;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import com.bytedance.heycan.codec.decoder.audio.Wave;
import com.bytedance.heycan.codec.decoder.audio.WaveExtractor;
import com.bytedance.heycan.codec.log.INativeLogger;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WaveExtractor.class)
public class ShadowWaveExtractor {

    @Implementation
    protected static void nativeSetLogImpl(INativeLogger logger) {
    }

    @Implementation
    protected static List<Wave> nativeExtractWave(String file, int count) {
        List<Wave> waves = new ArrayList<>();
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(file);
            MediaFormat format = null;
            for (int i = 0; i < extractor.getTrackCount() && format == null; i++) {
                MediaFormat f = extractor.getTrackFormat(i);
                String mime = f.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    extractor.selectTrack(i);
                    format = f;
                }
            }
            if (format == null) return waves;
            long durationMs = format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) / 1000 : 0;
            // 0 (what the audio editor asks for) leaves the density to the engine: a point each 100 ms
            if (count <= 0) count = (int) Math.max(1, durationMs / 100);
            byte[] pcm = decode(extractor, format);
            short[] samples = new short[pcm.length / 2];
            ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
            for (int i = 0; i < count; i++) {
                int from = (int) ((long) samples.length * i / count), to = (int) ((long) samples.length * (i + 1) / count);
                int peak = 0;
                for (int s = from; s < to; s++) peak = Math.max(peak, Math.abs(samples[s]));
                waves.add(new Wave(peak, (int) (durationMs * i / count)));
            }
        } catch (IOException | RuntimeException e) {
            waves.clear();
        } finally {
            extractor.release();
        }
        return waves;
    }

    private static byte[] decode(MediaExtractor extractor, MediaFormat format) throws IOException {
        MediaCodec codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        try {
            codec.configure(format, null, null, 0);
            codec.start();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            for (int idle = 0; idle < 50; ) {
                if (!inputDone) {
                    int in = codec.dequeueInputBuffer(10_000);
                    if (in >= 0) {
                        int size = extractor.readSampleData(codec.getInputBuffer(in), 0);
                        if (size < 0) {
                            codec.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            codec.queueInputBuffer(in, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                int out = codec.dequeueOutputBuffer(info, 10_000);
                if (out >= 0) {
                    ByteBuffer buffer = codec.getOutputBuffer(out);
                    byte[] bytes = new byte[info.size];
                    buffer.position(info.offset);
                    buffer.get(bytes);
                    pcm.write(bytes);
                    codec.releaseOutputBuffer(out, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) break;
                } else if (inputDone) {
                    idle++;
                }
            }
        } finally {
            codec.release();
        }
        return pcm.toByteArray();
    }
}
