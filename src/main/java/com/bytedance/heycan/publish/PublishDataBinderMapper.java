/*
 * Maps layout resources in this module to their binding classes. A layout resource id is first
 * turned into a local constant through INTERNAL_LAYOUT_ID_LOOKUP; the root view's tag must then
 * equal the expected string for that layout before the binding is built. getLayoutId goes the
 * other way, from a tag string to a layout resource id. Both lookup tables list the same eight
 * layouts, so an entry added to one also needs adding to the other and to the switch in
 * getDataBinder.
 */
package com.bytedance.heycan.publish;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.bytedance.heycan.R;
import com.bytedance.heycan.publish.databinding.ActivityPublishBindingImpl;
import com.bytedance.heycan.publish.databinding.FragmentImageMediaPublishEditBinding;
import com.bytedance.heycan.publish.databinding.FragmentTextTemplateMediaPublishEditBinding;
import com.bytedance.heycan.publish.databinding.FragmentVideoMediaPublishEditBinding;
import com.bytedance.heycan.publish.databinding.PublishPreviewBindingImpl;
import com.bytedance.heycan.publish.databinding.PublishUploadBindingImpl;
import com.bytedance.heycan.publish.databinding.TagEditBindingImpl;
import com.bytedance.heycan.publish.databinding.UploadStatusBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PublishDataBinderMapper extends DataBinderMapper {
    /**
     * Local constants start at 1 because SparseIntArray.get returns 0 for a missing key, so 0
     * means the layout is not handled here.
     */
    private static final int LAYOUT_ACTIVITYPUBLISH = 1;

    private static final int LAYOUT_ACTIVITYPUBLISHUPLOAD = 2;

    private static final int LAYOUT_FRAGMENTAUDIOMEDIAPUBLISHEDIT = 3;

    private static final int LAYOUT_FRAGMENTIMAGEMEDIAPUBLISHEDIT = 4;

    private static final int LAYOUT_FRAGMENTLABELSETTING = 5;

    private static final int LAYOUT_FRAGMENTTEXTTEMPLATEMEDIAPUBLISHEDIT = 6;

    private static final int LAYOUT_FRAGMENTUPLOAD = 7;

    private static final int LAYOUT_FRAGMENTVIDEOMEDIAPUBLISHEDIT = 8;

    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(8);

    static {
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_publish, LAYOUT_ACTIVITYPUBLISH);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_publish_upload, LAYOUT_ACTIVITYPUBLISHUPLOAD);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_audio_media_publish_edit, LAYOUT_FRAGMENTAUDIOMEDIAPUBLISHEDIT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_image_media_publish_edit, LAYOUT_FRAGMENTIMAGEMEDIAPUBLISHEDIT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_label_setting, LAYOUT_FRAGMENTLABELSETTING);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_text_template_media_publish_edit, LAYOUT_FRAGMENTTEXTTEMPLATEMEDIAPUBLISHEDIT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_upload, LAYOUT_FRAGMENTUPLOAD);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_video_media_publish_edit, LAYOUT_FRAGMENTVIDEOMEDIAPUBLISHEDIT);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // A layout not in the table yields 0, skips the tag checks and falls through to return
        // null.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = view.getTag();
            if(tag == null) {
                // A known layout whose root has no tag is treated as an error rather than as "not
                // handled".
                throw new RuntimeException("view must have a tag");
            }
            // Each case accepts only the exact tag listed for its layout; any other tag throws
            // IllegalArgumentException with the received value in the message.
            switch(localizedLayoutId) {
                case  LAYOUT_ACTIVITYPUBLISH: {
                    if ("layout/activity_publish_0".equals(tag)) {
                        return new ActivityPublishBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_publish is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYPUBLISHUPLOAD: {
                    if ("layout/activity_publish_upload_0".equals(tag)) {
                        return new UploadStatusBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_publish_upload is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTAUDIOMEDIAPUBLISHEDIT: {
                    if ("layout/fragment_audio_media_publish_edit_0".equals(tag)) {
                        // The audio edit layout is bound by PublishPreviewBindingImpl, so the
                        // class name does not follow the layout name here.
                        return new PublishPreviewBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_audio_media_publish_edit is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTIMAGEMEDIAPUBLISHEDIT: {
                    if ("layout/fragment_image_media_publish_edit_0".equals(tag)) {
                        return new FragmentImageMediaPublishEditBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_image_media_publish_edit is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTLABELSETTING: {
                    if ("layout/fragment_label_setting_0".equals(tag)) {
                        // The label setting layout is bound by TagEditBindingImpl.
                        return new TagEditBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_label_setting is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTTEXTTEMPLATEMEDIAPUBLISHEDIT: {
                    if ("layout/fragment_text_template_media_publish_edit_0".equals(tag)) {
                        return new FragmentTextTemplateMediaPublishEditBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_text_template_media_publish_edit is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTUPLOAD: {
                    if ("layout/fragment_upload_0".equals(tag)) {
                        return new PublishUploadBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_upload is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTVIDEOMEDIAPUBLISHEDIT: {
                    if ("layout/fragment_video_media_publish_edit_0".equals(tag)) {
                        return new FragmentVideoMediaPublishEditBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_video_media_publish_edit is invalid. Received: " + tag);
                }
            }
        }
        // Reached only for layout ids missing from INTERNAL_LAYOUT_ID_LOOKUP.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // A null or empty views array returns null before any lookup.
        if(views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if(localizedLayoutId > 0) {
            // For a known layout only the first view's tag is checked; a missing tag throws,
            // otherwise the method returns null.
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }
    @Override
    public int getLayoutId(String tag) {
        // A null tag maps to 0, the same value returned for an unknown tag.
        if (tag == null) {
            return 0;
        }
        // The map holds Integer values, so a missing key gives null, which is turned into 0
        // instead of being unboxed.
        Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // Returns null for any id not listed in InnerBrLookup.
        return InnerBrLookup.sKeys.get(localId);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        // Adds the base adapters mapper so layouts and ids outside this module can still be
        // resolved.
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    /**
     * Nested holder classes are initialized only on first use, so each table is built the first
     * time it is looked up.
     */
    private static class InnerBrLookup {
        static final SparseArray<String> sKeys = new SparseArray<String>(3);

        static {
            sKeys.put(0, "_all");
            sKeys.put(1, "publishViewModel");
            sKeys.put(2, "viewModel");
        }
    }

    private static class InnerLayoutIdLookup {
        /**
         * Keys are the tag strings checked in getDataBinder; values are the matching layout
         * resource ids.
         */
        static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(8);

        static {
            sKeys.put("layout/activity_publish_0", R.layout.activity_publish);
            sKeys.put("layout/activity_publish_upload_0", R.layout.activity_publish_upload);
            sKeys.put("layout/fragment_audio_media_publish_edit_0", R.layout.fragment_audio_media_publish_edit);
            sKeys.put("layout/fragment_image_media_publish_edit_0", R.layout.fragment_image_media_publish_edit);
            sKeys.put("layout/fragment_label_setting_0", R.layout.fragment_label_setting);
            sKeys.put("layout/fragment_text_template_media_publish_edit_0", R.layout.fragment_text_template_media_publish_edit);
            sKeys.put("layout/fragment_upload_0", R.layout.fragment_upload);
            sKeys.put("layout/fragment_video_media_publish_edit_0", R.layout.fragment_video_media_publish_edit);
        }
    }
}
