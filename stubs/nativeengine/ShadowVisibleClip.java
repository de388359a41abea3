/*
 * Stand-in for the native clip functions of com.bytedance.dreamworks.element.VisibleClip
 * (libdreamworks): the transform, bounds, times and visibility of MediaEngine's clip.
 */
package nativeengine;

import com.bytedance.dreamworks.element.VisibleClip;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(VisibleClip.class)
public class ShadowVisibleClip {

    private static MediaEngine.Clip clip(long handle) {
        MediaEngine.Clip clip = MediaEngine.clip(handle);
        if (clip == null) throw new IllegalStateException("no clip " + handle);
        return clip;
    }

    @Implementation
    protected static void nativeSetX(long handle, float x) {
        clip(handle).x = x;
    }

    @Implementation
    protected static float nativeGetX(long handle) {
        return clip(handle).x;
    }

    @Implementation
    protected static void nativeSetY(long handle, float y) {
        clip(handle).y = y;
    }

    @Implementation
    protected static float nativeGetY(long handle) {
        return clip(handle).y;
    }

    @Implementation
    protected static void nativeSetRotation(long handle, float rotation) {
        clip(handle).rotation = rotation;
    }

    @Implementation
    protected static void nativeSetScaleX(long handle, float scaleX) {
        clip(handle).scaleX = scaleX;
    }

    @Implementation
    protected static void nativeSetScaleY(long handle, float scaleY) {
        clip(handle).scaleY = scaleY;
    }

    @Implementation
    protected static void nativeResetTransform(long handle) {
        MediaEngine.Clip clip = clip(handle);
        clip.x = 0;
        clip.y = 0;
        clip.rotation = 0;
        clip.scaleX = 1;
        clip.scaleY = 1;
    }

    @Implementation
    protected static void nativeSetAnchorPoint(long handle, float x, float y) {
        MediaEngine.Clip clip = clip(handle);
        clip.anchorX = x;
        clip.anchorY = y;
    }

    @Implementation
    protected static float[] nativeGetObbPoints(long handle) {
        return MediaEngine.obbPoints(clip(handle));
    }

    @Implementation
    protected static void nativeSetBounds(long handle, float left, float top, float right, float bottom) {
        clip(handle).bounds = new float[]{left, top, right, bottom};
    }

    @Implementation
    protected static void nativeSetStartTimeMs(long handle, int startTimeMs) {
        clip(handle).start = startTimeMs;
    }

    @Implementation
    protected static void nativeInvalidate(long handle) {
        MediaEngine.Scene scene = MediaEngine.scenes.get(clip(handle).scene);
        if (scene != null) MediaEngine.onRender(scene);
    }

    @Implementation
    protected static void nativeSetDuration(long handle, int duration) {
        clip(handle).duration = duration;
    }

    @Implementation
    protected static void nativeSetVisible(long handle, boolean visible) {
        clip(handle).visible = visible;
    }
}
