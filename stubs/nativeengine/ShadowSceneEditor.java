/*
 * Stand-in for the native editor functions of com.bytedance.dreamworks.SceneEditor (libdreamworks):
 * each call goes to the scene state that MediaEngine keeps.
 */
package nativeengine;

import android.graphics.Bitmap;
import android.view.Surface;
import com.bytedance.dreamworks.IRenderCallback;
import com.bytedance.dreamworks.SceneEditor;
import com.bytedance.dreamworks.SceneRenderer;
import com.bytedance.dreamworks.log.INativeLogger;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SceneEditor.class)
public class ShadowSceneEditor {

    @Implementation
    protected static long nativeCreateSceneEditor() {
        return MediaEngine.createScene();
    }

    @Implementation
    protected static Bitmap nativeExportToImage(long ptr, boolean currentTimeline) {
        return MediaEngine.frame(ptr);
    }

    @Implementation
    protected static void nativeDestroyEditor(long ptr) {
        MediaEngine.destroyScene(ptr);
    }

    @Implementation
    protected static void nativeSetExportRect(long ptr, float left, float top, float right, float bottom) {
        MediaEngine.scene(ptr).exportRect = new float[]{left, top, right, bottom};
    }

    @Implementation
    protected static void nativeSetRefreshRate(long ptr, int fps) {
        MediaEngine.scene(ptr).refreshRate = fps;
    }

    @Implementation
    protected static void nativeInitGraphicEngineWithSize(long ptr, int width, int height) {
        MediaEngine.Scene scene = MediaEngine.scene(ptr);
        scene.width = width;
        scene.height = height;
    }

    @Implementation
    protected static void nativeAddTrace(long ptr, long trackPtr) {
        MediaEngine.scene(ptr).tracks.add(trackPtr);
    }

    /** Takes the track away, and with removeClipLifecycle the clip it was made with. */
    @Implementation
    protected static void nativeRemoveTrace(long ptr, long trackPtr, boolean removeClipLifecycle) {
        MediaEngine.scene(ptr).tracks.remove(trackPtr);
        Long clip = MediaEngine.tracks.remove(trackPtr);
        if (removeClipLifecycle && clip != null) MediaEngine.clips.remove(clip);
    }

    /** The window is the on-screen surface; its size is the one the renderer reports. */
    @Implementation
    protected static void nativeInitGraphicEngine(long ptr, Surface surface) {
        MediaEngine.scene(ptr);
    }

    @Implementation
    protected static void nativeAddRenderCallback(long ptr, IRenderCallback renderCallback) {
        if (renderCallback instanceof SceneRenderer) MediaEngine.scene(ptr).renderer = (SceneRenderer) renderCallback;
    }

    @Implementation
    protected static void nativeRender(long ptr, boolean withRegion, boolean withDuration, boolean updateSurface) {
        MediaEngine.onRender(MediaEngine.scene(ptr));
    }

    @Implementation
    protected static void nativeSetLogImpl(INativeLogger log) {
        MediaEngine.logger = log;
    }

    @Implementation
    protected static void nativeBeginTransaction(long ptr) {
        MediaEngine.scene(ptr).transactions++;
    }

    @Implementation
    protected static void nativeEnableWindowPreviewRegion(long ptr, float left, float top, float right, float bottom) {
        MediaEngine.scene(ptr).previewRect = new float[]{left, top, right, bottom};
    }

    @Implementation
    protected static void nativeUpdateWindow(long ptr, Surface surface) {
        MediaEngine.onRender(MediaEngine.scene(ptr));
    }

    @Implementation
    protected static void nativeActive(long ptr, boolean active) {
        MediaEngine.scene(ptr).active = active;
    }

    @Implementation
    protected static void nativeEndTransaction(long ptr) {
        MediaEngine.Scene scene = MediaEngine.scene(ptr);
        scene.transactions = Math.max(0, scene.transactions - 1);
        MediaEngine.onRender(scene);
    }

    /** The exporter works on the scene itself, so its handle is the editor's. */
    @Implementation
    protected static long nativeGetExportPtr(long ptr) {
        return ptr;
    }

    @Implementation
    protected static void nativeDisableWindowPreviewRegion(long ptr) {
        MediaEngine.scene(ptr).previewRect = null;
    }

    @Implementation
    protected static void nativeRequestRender(long ptr) {
        MediaEngine.onRender(MediaEngine.scene(ptr));
    }
}
