/*
 * Stand-in for the phone's media extractor where Robolectric's differs from a device: as on a
 * device (API 21 and later), readSampleData writes the sample at the given offset of the buffer
 * (up to its capacity) and leaves the buffer's position at that offset and its limit at the
 * sample's end, so a caller that reuses one buffer reads each sample from the same place. A file
 * the phone wrote itself opens with its tracks too: one its muxer wrote (ShadowDeviceMediaMuxer
 * keeps the tracks by the file's content, so a file moved or renamed after writing still opens)
 * and a WAV file (its header gives the raw audio's format, the rest is the samples).
 */
package nativeengine;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

@Implements(MediaExtractor.class)
public class ShadowDeviceMediaExtractor extends ShadowMediaExtractor {

    /** The tracks the muxer wrote, by the written file's content. */
    private static final Map<String, List<Object[]>> written = new ConcurrentHashMap<>();
    /** The files whose tracks are already given to the extractor. */
    private static final Set<String> opened = new HashSet<>();

    /** What the muxer wrote to [file]: each track's format and samples. */
    static void keep(File file, List<Object[]> tracks) throws IOException {
        written.put(contentKey(Files.readAllBytes(file.toPath())), tracks);
    }

    /** The tracks the muxer wrote to [file], or null for a file it did not write. */
    static List<Object[]> written(File file) {
        try {
            return written.get(contentKey(Files.readAllBytes(file.toPath())));
        } catch (IOException e) {
            return null;
        }
    }

    @Implementation
    @Override
    protected void setDataSource(String path) {
        File file = new File(path);
        synchronized (opened) {
            if (file.isFile() && opened.add(path + ":" + file.length() + ":" + file.lastModified())) {
                byte[] bytes;
                try {
                    bytes = Files.readAllBytes(file.toPath());
                } catch (IOException e) {
                    bytes = new byte[0];
                }
                List<Object[]> tracks = written.get(contentKey(bytes));
                if (tracks != null) {
                    for (Object[] track : tracks) {
                        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), (MediaFormat) track[0], (byte[]) track[1]);
                    }
                } else if (bytes.length > 44 && new String(bytes, 0, 4).equals("RIFF") && new String(bytes, 8, 4).equals("WAVE")) {
                    ByteBuffer header = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
                    int channels = header.getShort(22), rate = header.getInt(24), bits = header.getShort(34);
                    byte[] samples = Arrays.copyOfRange(bytes, 44, bytes.length);
                    MediaFormat format = MediaFormat.createAudioFormat("audio/raw", rate, channels);
                    format.setInteger("bits-per-sample", bits);
                    format.setLong(MediaFormat.KEY_DURATION, samples.length * 1000000L / Math.max(1, rate * channels * bits / 8));
                    ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), format, samples);
                }
            }
        }
        super.setDataSource(path);
    }

    @Implementation
    @Override
    protected int readSampleData(ByteBuffer buffer, int offset) {
        ByteBuffer window = buffer.duplicate();
        window.clear().position(offset);
        int size = super.readSampleData(window.slice(), 0);
        if (size >= 0) {
            buffer.clear();
            buffer.position(offset).limit(offset + size);
        }
        return size;
    }

    private static String contentKey(byte[] bytes) {
        return bytes.length + ":" + Arrays.hashCode(bytes);
    }
}
