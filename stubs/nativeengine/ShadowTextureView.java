/*
 * Stand-in for the display's hardware compositor behind android.view.TextureView, which Robolectric
 * does not have: as on a device, once the view is laid out with a size its SurfaceTexture becomes
 * available and the listener is told so with that size (after the layout pass), and of each later
 * size change. The media engine's scene view gets its window this way.
 */
package nativeengine;

import android.graphics.SurfaceTexture;
import android.view.TextureView;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowView;

@Implements(TextureView.class)
public class ShadowTextureView extends ShadowView {

    @RealObject
    private TextureView view;

    private SurfaceTexture surface;

    @Implementation
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w <= 0 || h <= 0) return;
        if (surface != null) {
            TextureView.SurfaceTextureListener listener = view.getSurfaceTextureListener();
            if (listener != null) listener.onSurfaceTextureSizeChanged(surface, w, h);
            return;
        }
        view.post(() -> {
            if (surface != null || view.getWidth() <= 0 || view.getHeight() <= 0) return;
            surface = new SurfaceTexture(false);
            surface.setDefaultBufferSize(view.getWidth(), view.getHeight());
            TextureView.SurfaceTextureListener listener = view.getSurfaceTextureListener();
            if (listener != null) listener.onSurfaceTextureAvailable(surface, view.getWidth(), view.getHeight());
        });
    }

    @Implementation
    protected SurfaceTexture getSurfaceTexture() {
        return surface;
    }

    @Implementation
    protected boolean isAvailable() {
        return surface != null;
    }
}
