/*
 * Maps the home module's two layouts to their binding classes. getLayoutId turns a root view's tag
 * into a layout id, and getDataBinder checks that a root's tag matches the requested layout before
 * building its binding. convertBrIdToString names variable ids.
 */
package com.bytedance.heycan.homepage;

import android.util.SparseArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.bytedance.heycan.R;
import com.bytedance.heycan.homepage.binding.ActivityMainBinding;
import com.bytedance.heycan.homepage.binding.FragmentMainFeedUploadBinding;

import java.util.HashMap;

/**
 * The home module's binding mapper: the home screen and its upload page.
 */
public class HomeDataBinderMapper extends DataBinderMapper {
    /** BR id of the layouts' viewModel variable. */
    public static final int BR_VIEW_MODEL = 1;

    /**
     * The keys are the tags the layouts give their root views, with the "_0" suffix.
     */
    private static final HashMap<String, Integer> layoutIds = new HashMap<>();
    private static final SparseArray<String> brNames = new SparseArray<>();

    static {
        layoutIds.put("layout/activity_main_0", R.layout.activity_main);
        layoutIds.put("layout/fragment_main_feed_upload_0", R.layout.fragment_main_feed_upload);
        // Id 0 is "_all".
        brNames.put(0, "_all");
        brNames.put(BR_VIEW_MODEL, "viewModel");
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId != R.layout.activity_main && layoutId != R.layout.fragment_main_feed_upload) {
            // Layouts this module does not own give null.
            return null;
        }
        Object tag = view.getTag();
        if (tag == null) {
            // A root without a tag cannot be matched to a binding and throws.
            throw new RuntimeException("view must have a tag");
        }
        if (layoutId == R.layout.activity_main && "layout/activity_main_0".equals(tag)) {
            return new ActivityMainBinding(component, view);
        }
        if (layoutId == R.layout.fragment_main_feed_upload && "layout/fragment_main_feed_upload_0".equals(tag)) {
            return new FragmentMainFeedUploadBinding(component, view);
        }
        // A tag that is present but belongs to the other layout lands here; for example, the
        // activity_main id with the upload page's tag throws.
        throw new IllegalArgumentException("The tag for layout " + layoutId + " is invalid. Received: " + tag);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // Multi-root binding gives null for every layout.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        Integer id = tag == null ? null : layoutIds.get(tag);
        // A null or unknown tag gives 0.
        return id == null ? 0 : id;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // Unknown ids give null.
        return brNames.get(localId);
    }
}
