/*
 * Stand-in for the phone's media muxer where Robolectric's differs from a device: Robolectric's
 * writes the samples to the file as they come, but nothing can read its file back. This one also
 * keeps each track's format (with its duration, from the last sample's time when the format has
 * none) and samples, and once stopped hands them to the phone's extractor (ShadowDeviceMediaExtractor)
 * for the file written, as a device's extractor reads the tracks of an MP4 its muxer wrote.
 */
package nativeengine;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaMuxer;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(MediaMuxer.class)
public class ShadowDeviceMediaMuxer extends ShadowMediaMuxer {

    @RealObject
    private MediaMuxer muxer;

    private String path;
    private final List<MediaFormat> formats = new ArrayList<>();
    private final List<ByteArrayOutputStream> samples = new ArrayList<>();
    private final List<Long> lastTimes = new ArrayList<>();

    @Implementation
    @Override
    protected void __constructor__(String path, int format) throws IOException {
        this.path = path;
        super.__constructor__(path, format);
    }

    @Implementation
    protected int addTrack(MediaFormat format) {
        formats.add(format);
        samples.add(new ByteArrayOutputStream());
        lastTimes.add(0L);
        return reflector(MuxerReflector.class, muxer).addTrack(format);
    }

    @Implementation
    protected void writeSampleData(int track, ByteBuffer data, MediaCodec.BufferInfo info) {
        if (track >= 0 && track < samples.size() && info.size > 0) {
            byte[] bytes = new byte[info.size];
            ByteBuffer copy = data.duplicate();
            copy.clear().position(info.offset);
            copy.get(bytes);
            samples.get(track).write(bytes, 0, bytes.length);
            lastTimes.set(track, Math.max(lastTimes.get(track), info.presentationTimeUs));
        }
        reflector(MuxerReflector.class, muxer).writeSampleData(track, data, info);
    }

    @Implementation
    protected void stop() {
        reflector(MuxerReflector.class, muxer).stop();
        if (path == null) return;
        List<Object[]> tracks = new ArrayList<>();
        for (int i = 0; i < formats.size(); i++) {
            MediaFormat format = formats.get(i);
            if (!format.containsKey(MediaFormat.KEY_DURATION)) format.setLong(MediaFormat.KEY_DURATION, Math.max(1, lastTimes.get(i)));
            tracks.add(new Object[] {format, samples.get(i).toByteArray()});
        }
        try {
            ShadowDeviceMediaExtractor.keep(new File(path), tracks);
        } catch (IOException e) {
            // the file is gone: nothing to read back
        }
    }

    @ForType(MediaMuxer.class)
    interface MuxerReflector {
        @Direct
        int addTrack(MediaFormat format);

        @Direct
        void writeSampleData(int track, ByteBuffer data, MediaCodec.BufferInfo info);

        @Direct
        void stop();
    }
}
