/*
 * Stand-in for the AndroidX data-binding runtime (not served; its common part, databinding-common,
 * is): inflates a layout (or sets it as an activity's content) and creates its generated binding by
 * asking the app's AppDataBinderMapper and then, depth first, the mappers it depends on. The app's
 * mapper is looked up by name, as the app is built on top of this runtime.
 */
package androidx.databinding;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class DataBindingUtil {
    /** The app mapper followed by all its dependencies, each mapper class once. */
    private static List<DataBinderMapper> mappers;

    private static final String APP_MAPPER = "com.bytedance.heycan.AppDataBinderMapper";

    private DataBindingUtil() {
    }

    /**
     * Inflates layoutId and returns its binding. With attachToParent the inflater returns the
     * parent, so the newly added last child is bound instead.
     */
    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId,
            ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(layoutId, parent, attachToParent);
        if (attachToParent && parent != null) {
            view = parent.getChildAt(parent.getChildCount() - 1);
        }
        return bindLayout(null, view, layoutId);
    }

    /** Sets layoutId as the activity's content and binds the root placed in android.R.id.content. */
    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        ViewGroup content = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        return bindLayout(null, content.getChildAt(0), layoutId);
    }

    /**
     * Returns the binding the first mapper that knows layoutId creates for root, or null if no
     * mapper knows it. Also used by ViewDataBinding for included layouts.
     */
    static <T extends ViewDataBinding> T bindLayout(DataBindingComponent component, View root,
            int layoutId) {
        for (DataBinderMapper mapper : mappers()) {
            ViewDataBinding binding = mapper.getDataBinder(component, root, layoutId);
            if (binding != null) {
                @SuppressWarnings("unchecked")
                T result = (T) binding;
                return result;
            }
        }
        return null;
    }

    private static synchronized List<DataBinderMapper> mappers() {
        if (mappers == null) {
            List<DataBinderMapper> all = new ArrayList<>();
            try {
                collect((DataBinderMapper) Class.forName(APP_MAPPER).getDeclaredConstructor().newInstance(),
                        all, new HashSet<>());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("no " + APP_MAPPER, e);
            }
            mappers = all;
        }
        return mappers;
    }

    private static void collect(DataBinderMapper mapper, List<DataBinderMapper> out,
            Set<Class<?>> seen) {
        if (!seen.add(mapper.getClass())) {
            return;
        }
        out.add(mapper);
        for (DataBinderMapper dependency : mapper.collectDependencies()) {
            collect(dependency, out, seen);
        }
    }
}
