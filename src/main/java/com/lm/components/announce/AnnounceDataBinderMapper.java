/*
 * Builds data-binding objects for two layouts, the announce screen and its toolbar, by turning a
 * layout resource id into a binding kind and then checking the root view's tag before creating the
 * matching binding class. Tag strings map back to layout ids, and binding-variable ids map to
 * their names. Unknown layouts, tags or ids give null or zero, and one further mapper is listed
 * through collectDependencies.
 */
package com.lm.components.announce;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.library.baseAdapters.DataBinderMapperImpl;

import com.bytedance.heycan.R;
import com.lm.components.announce.binding.AnnounceLayoutBindingImpl;
import com.lm.components.announce.binding.ToolbarBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AnnounceDataBinderMapper extends DataBinderMapper {
    // Maps layout resource ids to internal binding kinds (1 = announce activity, 2 = toolbar).
    private static final SparseIntArray layoutIds = new SparseIntArray(2);

    static {
        layoutIds.put(R.layout.yxanc_activity_announce, 1);
        layoutIds.put(R.layout.yxanc_toobar, 2);
    }

    /**
     * Binding-variable names indexed by id: id 0 is the catch-all entry and id 1 the viewmodel
     * variable.
     */
    private static class BrIdNames {
        static final SparseArray<String> brNames = new SparseArray<>(3);

        static {
            brNames.put(0, "_all");
            brNames.put(1, "viewmodel");
        }
    }

    /**
     * Reverse table from a root view's tag string to its layout id, read by getLayoutId.
     */
    private static class LayoutIdMap {
        static final HashMap<String, Integer> layoutTags = new HashMap<>(2);

        static {
            layoutTags.put("layout/yxanc_activity_announce_0", R.layout.yxanc_activity_announce);
            layoutTags.put("layout/yxanc_toobar_0", R.layout.yxanc_toobar);
        }
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // SparseIntArray.get returns 0 for an unregistered id, so any other layout skips the block
        // and gets null.
        int bindingKind = layoutIds.get(layoutId);
        if (bindingKind > 0) {
            // The tag must equal the expected layout tag, so a view is never bound with the wrong
            // binding class.
            Object tag = view.getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if (bindingKind != 1) {
                if (bindingKind == 2) {
                    if ("layout/yxanc_toobar_0".equals(tag)) {
                        return new ToolbarBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for yxanc_toobar is invalid. Received: " + tag);
                }
            } else if ("layout/yxanc_activity_announce_0".equals(tag)) {
                return new AnnounceLayoutBindingImpl(bindingComponent, view);
            } else {
                throw new IllegalArgumentException("The tag for yxanc_activity_announce is invalid. Received: " + tag);
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // Null is returned for empty input, unknown layouts or a tagged first view; only an
        // untagged first view of a known layout throws.
        if (views == null || views.length == 0 || layoutIds.get(layoutId) <= 0 || views[0].getTag() != null) {
            return null;
        }
        throw new RuntimeException("view must have a tag");
    }

    @Override
    public int getLayoutId(String tag) {
        Integer layoutId;
        // Null or unknown tags give 0, which is never a valid resource id.
        if (tag == null || (layoutId = LayoutIdMap.layoutTags.get(tag)) == null) {
            return 0;
        }
        return layoutId.intValue();
    }

    @Override
    public String convertBrIdToString(int brId) {
        // Ids without an entry give null.
        return BrIdNames.brNames.get(brId);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // Adds the base-adapters mapper so its layouts can be resolved too.
        ArrayList<DataBinderMapper> dependencies = new ArrayList<>(1);
        dependencies.add(new DataBinderMapperImpl());
        return dependencies;
    }
}
