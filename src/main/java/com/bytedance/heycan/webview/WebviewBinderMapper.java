/*
 * Maps the web module's single layout to its binding class. The data binding library calls
 * getDataBinder with a view and a layout id, and getLayoutId with a root tag string. Both match
 * only activity_web_view and its tag.
 */
package com.bytedance.heycan.webview;

import android.util.SparseArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.bytedance.heycan.R;
import com.bytedance.heycan.webview.databinding.WebViewBinding;

/**
 * The web module's binding mapper: the web container's screen.
 */
public class WebviewBinderMapper extends DataBinderMapper {
    private static final String TAG_WEB_VIEW = "layout/activity_web_view_0";
    private static final SparseArray<String> brNames = new SparseArray<>();

    static {
        brNames.put(0, "_all");
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // A layout id from another module yields null, so the lookup can move on to another
        // mapper.
        if (layoutId != R.layout.activity_web_view) {
            return null;
        }
        Object tag = view.getTag();
        // A root with no tag cannot have come from an inflated binding layout, so this fails
        // loudly instead of returning null.
        if (tag == null) {
            throw new RuntimeException("view must have a tag");
        }
        if (TAG_WEB_VIEW.equals(tag)) {
            return new WebViewBinding(component, view);
        }
        throw new IllegalArgumentException("The tag for activity_web_view is invalid. Received: " + tag);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // Any other tag maps to 0.
        return TAG_WEB_VIEW.equals(tag) ? R.layout.activity_web_view : 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // Only id 0 is registered; any other id gets null from the SparseArray.
        return brNames.get(localId);
    }
}
