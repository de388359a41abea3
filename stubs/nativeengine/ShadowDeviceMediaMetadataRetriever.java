/*
 * Stand-in for the phone's media metadata retriever where Robolectric's differs from a device:
 * Robolectric's tells only what it was given, while a device's reads the MP4 its muxer wrote. A
 * file the phone's muxer wrote (ShadowDeviceMediaMuxer keeps its tracks) and that it was told
 * nothing of tells its duration, that of its longest track, and its video's width and height.
 */
package nativeengine;

import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import java.io.File;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

@Implements(MediaMetadataRetriever.class)
public class ShadowDeviceMediaMetadataRetriever extends ShadowMediaMetadataRetriever {

    @Implementation
    @Override
    protected void setDataSource(String path) {
        super.setDataSource(path);
        // what the phone was told of the file already stands
        if (extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION) != null) return;
        List<Object[]> tracks = ShadowDeviceMediaExtractor.written(new File(path));
        if (tracks != null) {
            long durationUs = 0;
            for (Object[] track : tracks) {
                MediaFormat format = (MediaFormat) track[0];
                if (format.containsKey(MediaFormat.KEY_DURATION)) {
                    durationUs = Math.max(durationUs, format.getLong(MediaFormat.KEY_DURATION));
                }
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("video/") && format.containsKey(MediaFormat.KEY_WIDTH)) {
                    addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(format.getInteger(MediaFormat.KEY_WIDTH)));
                    addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(format.getInteger(MediaFormat.KEY_HEIGHT)));
                }
            }
            addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationUs / 1000));
        }
    }
}
