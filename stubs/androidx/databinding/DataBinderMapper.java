/*
 * Stand-in for the AndroidX data-binding runtime (not served; its common part, databinding-common,
 * is): base class of the per-module mappers that turn an inflated layout (view plus layout id) into
 * its generated binding. collectDependencies lists further mappers to ask when this one knows no
 * binding.
 */
package androidx.databinding;

import android.view.View;

import java.util.Collections;
import java.util.List;

public abstract class DataBinderMapper {
    /** Returns the binding for a layout whose root is view, or null if this mapper has none. */
    public abstract ViewDataBinding getDataBinder(DataBindingComponent component, View view,
            int layoutId);

    /** Same as above for a layout with several roots (a merge layout). */
    public abstract ViewDataBinding getDataBinder(DataBindingComponent component, View[] views,
            int layoutId);

    /** Returns the layout id for a root tag such as "layout/name_0", or 0 if unknown. */
    public abstract int getLayoutId(String tag);

    /** Returns the variable name of a BR id, or null if unknown. */
    public abstract String convertBrIdToString(int localId);

    /** Mappers to ask after this one; none unless a subclass says otherwise. */
    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
