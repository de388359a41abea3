/*
 * Maps a layout resource id and its inflated root view to the binding class for one of five
 * media-selector layouts. Both getDataBinder overloads first turn the resource id into a local
 * constant from 1 to 5 through INTERNAL_LAYOUT_ID_LOOKUP. The single-view overload then checks the
 * root's tag against the expected "layout/…_0" string before it builds the matching Impl.
 * getLayoutId and convertBrIdToString are reverse lookups: one goes from tag to resource id, the
 * other from variable id to name. collectDependencies adds the base adapters mapper to the lookup
 * chain.
 */
package com.bytedance.heycan.mediaselector;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.ViewDataBinding;

import com.bytedance.heycan.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MediaSelectorBinderMapper extends DataBinderMapper {
    @Override
    public ViewDataBinding getDataBinder(androidx.databinding.DataBindingComponent mBindingComponent, View view, int layoutId) {
      // SparseIntArray.get returns 0 for a key it does not hold, so any layout outside these five
      // skips the switch and gets null.
      int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
      if(localizedLayoutId > 0) {
        final Object tag = view.getTag();
        // A known layout whose root has no tag cannot be matched to a variant, so this throws
        // instead of returning null.
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        switch(localizedLayoutId) {
          case  LAYOUT_ACTIVITYAUDIOEXTRACT: {
            // The tag must match exactly. A root of activity_audio_extract that carries any other
            // tag string reaches the throw below instead of being bound.
            if("layout/activity_audio_extract_0".equals(tag)) {
              return new com.bytedance.heycan.mediaselector.binding.ActivityAudioExtractBindingImpl(mBindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for activity_audio_extract is invalid. Received: " + tag);
          }
          case  LAYOUT_ACTIVITYAUDIOSELECTOR: {
            if("layout/activity_audio_selector_0".equals(tag)) {
              return new com.bytedance.heycan.mediaselector.binding.ActivityAudioSelectorBindingImpl(mBindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for activity_audio_selector is invalid. Received: " + tag);
          }
          case  LAYOUT_ACTIVITYMEDIASELECTOR: {
            if("layout/activity_media_selector_0".equals(tag)) {
              return new com.bytedance.heycan.mediaselector.binding.MediaSelectorBindingImpl(mBindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for activity_media_selector is invalid. Received: " + tag);
          }
          // The class names do not follow the layout names: fragment_preview binds to
          // PreviewBottomBarBindingImpl, and activity_media_selector binds to
          // MediaSelectorBindingImpl.
          case  LAYOUT_FRAGMENTPREVIEW: {
            if("layout/fragment_preview_0".equals(tag)) {
              return new com.bytedance.heycan.mediaselector.binding.PreviewBottomBarBindingImpl(mBindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for fragment_preview is invalid. Received: " + tag);
          }
          case  LAYOUT_LAYOUTAUDIOITEM: {
            if("layout/layout_audio_item_0".equals(tag)) {
              return new com.bytedance.heycan.mediaselector.binding.AudioMediaItemBindingImpl(mBindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for layout_audio_item is invalid. Received: " + tag);
          }
        }
      }
      // Reached for a layout id that is not in INTERNAL_LAYOUT_ID_LOOKUP.
      return null;
    }

    /**
     * This overload builds no binding. It returns null for every input and throws only when the id
     * is one of the five known layouts and the first view has no tag.
     */
    @Override
    public ViewDataBinding getDataBinder(androidx.databinding.DataBindingComponent mBindingComponent, View[] views, int layoutId) {
      // Check for a valid view array - null or empty.
      if(views == null || views.length == 0) {
        return  null;
      }
      int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
      // Determine if we can find a layout id for the first view
      if(localizedLayoutId > 0) {
        // Only check the tag for the first view
        final Object tag = views[0].getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
      }
      return  null;
    }

    @Override
    public int getLayoutId(String tag) {
      // A null tag maps to 0, the same value as an unknown tag, so callers see both cases as no
      // layout.
      if (tag == null) {
        return 0;
      }
      Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
      return tmpVal == null ? 0 : tmpVal;
    }

    @Override
    public String convertBrIdToString(int localId) {
      // Ids 0 to 3 map to names, and SparseArray.get returns null for any other id.
      return InnerBrLookup.sKeys.get(localId);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
      ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
      // Hands the layouts and variables this mapper does not know to the library's base adapters
      // mapper.
      result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
      return result;
    }

    /**
     * Local ids start at 1 because 0 is the miss value of INTERNAL_LAYOUT_ID_LOOKUP, which the
     * check for greater than 0 in getDataBinder depends on.
     */
    private static final int LAYOUT_ACTIVITYAUDIOEXTRACT = 1;

    private static final int LAYOUT_ACTIVITYAUDIOSELECTOR = 2;

    private static final int LAYOUT_ACTIVITYMEDIASELECTOR = 3;

    private static final int LAYOUT_FRAGMENTPREVIEW = 4;

    private static final int LAYOUT_LAYOUTAUDIOITEM = 5;

    /**
     * Sized for exactly the five layouts put into it below.
     */
    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(5);

    static {
      // Filled once when the class is initialized, before any getDataBinder call can read it.
      INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_audio_extract, LAYOUT_ACTIVITYAUDIOEXTRACT);
      INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_audio_selector, LAYOUT_ACTIVITYAUDIOSELECTOR);
      INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_media_selector, LAYOUT_ACTIVITYMEDIASELECTOR);
      INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_preview, LAYOUT_FRAGMENTPREVIEW);
      INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_audio_item, LAYOUT_LAYOUTAUDIOITEM);
    }

    /**
     * Holder class: under Java's lazy class initialization, its table is built the first time
     * convertBrIdToString runs.
     */
    private static class InnerBrLookup {
        static final SparseArray<String> sKeys = new SparseArray<String>(4);

        static {
            sKeys.put(0, "_all");
            sKeys.put(1, "audio");
            sKeys.put(2, "audioExtractViewModel");
            sKeys.put(3, "viewModel");

        }
    }

    /**
     * Inverse of the tag check in getDataBinder. Each tag here must equal the string compared
     * there for the same layout, or else getLayoutId and getDataBinder would disagree about which
     * tags are valid.
     */
    private static class InnerLayoutIdLookup {
        static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(5);

        static {
            sKeys.put("layout/activity_audio_extract_0", R.layout.activity_audio_extract);
            sKeys.put("layout/activity_audio_selector_0", R.layout.activity_audio_selector);
            sKeys.put("layout/activity_media_selector_0", R.layout.activity_media_selector);
            sKeys.put("layout/fragment_preview_0", R.layout.fragment_preview);
            sKeys.put("layout/layout_audio_item_0", R.layout.layout_audio_item);
        }
    }
}
