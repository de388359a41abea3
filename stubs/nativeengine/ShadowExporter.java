/*
 * Stand-in for the native export functions of com.bytedance.dreamworks.Exporter (libdreamworks):
 * MediaEngine draws the scene's frames into the GIF or video encoder the host hands in.
 */
package nativeengine;

import com.bytedance.dreamworks.Exporter;
import com.bytedance.dreamworks.api.IGifEncoder;
import com.bytedance.dreamworks.api.IVideoEncoder;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Exporter.class)
public class ShadowExporter {

    @Implementation
    protected static void nativeCancel(long nativeHandle) {
        MediaEngine.scene(nativeHandle).exportCancelled = true;
    }

    @Implementation
    protected static void nativePause(long nativeHandle) {
        MediaEngine.scene(nativeHandle).exportPaused = true;
    }

    @Implementation
    protected static void nativeResume(long nativeHandle) {
        MediaEngine.scene(nativeHandle).exportPaused = false;
    }

    @Implementation
    protected static boolean nativeExportToGif(long nativeHandle, String outputPath, int frameCount, int fps,
                                               IGifEncoder encoder, Exporter.OnProgressChangedListener progress) {
        return MediaEngine.exportGif(nativeHandle, outputPath, frameCount, fps, encoder, progress);
    }

    @Implementation
    protected static boolean nativeExportToVideo(long nativeHandle, String outputPath, int fps,
                                                 IVideoEncoder encoder, Exporter.OnProgressChangedListener progress) {
        return MediaEngine.exportVideo(nativeHandle, outputPath, fps, encoder, progress);
    }
}
