/*
 * Stand-in for the native functions of com.bytedance.dreamworks.element.TextTemplateClip
 * (libdreamworks): a text template clip of MediaEngine holding its data, drawn as a plain box.
 */
package nativeengine;

import com.bytedance.dreamworks.element.TextTemplateClip;
import com.bytedance.dreamworks.model.DWCreationTextTemplateData;
import com.bytedance.dreamworks.model.TextTemplateTitleData;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(TextTemplateClip.class)
public class ShadowTextTemplateClip {

    /** The box the text is measured to: a plain size, wider as the titles get longer. */
    private static float[] measure(DWCreationTextTemplateData data) {
        int chars = 0;
        for (TextTemplateTitleData title : data.getTextTemplateTitleData()) chars += title.getText().length();
        return new float[]{0, 0, 200 + Math.min(chars, 100) * 4, 100};
    }

    @Implementation
    protected static long nativeCreateClip(DWCreationTextTemplateData data, long editorHandle) {
        MediaEngine.scene(editorHandle);
        MediaEngine.Clip clip = MediaEngine.createClip(editorHandle, "text");
        clip.data = data;
        clip.bounds = measure(data);
        clip.duration = (int) (data.getDuration() * 1000);
        return clip.id;
    }

    @Implementation
    protected static void nativeUpdateTextTemplateData(DWCreationTextTemplateData data, long clipHandle) {
        MediaEngine.Clip clip = MediaEngine.clip(clipHandle);
        if (clip == null) return;
        clip.data = data;
        clip.bounds = measure(data);
    }

    @Implementation
    protected static void nativeSetPreViewMode(boolean preViewMode, long handle) {
        MediaEngine.Clip clip = MediaEngine.clip(handle);
        if (clip != null) clip.preview = preViewMode;
    }

    @Implementation
    protected static void nativeMeasure(long handle) {
        MediaEngine.Clip clip = MediaEngine.clip(handle);
        if (clip != null) clip.bounds = measure((DWCreationTextTemplateData) clip.data);
    }
}
