// Stand-in for the data-binding class generated from yxanc_activity_announce: the root
// layoutActivity, the included toolbar, the permission list and the viewmodel variable.
package com.lm.components.announce.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.lm.components.announce.viewmodel.PermissionViewModel;

/**
 * Unlike a generated binding class, this stub has no static inflate or bind methods.
 */
public abstract class AnnounceLayoutBinding extends ViewDataBinding {
    public final LinearLayout layoutActivity;
    public final RecyclerView recyclerPermission;
    public final ToolbarBinding toolbar;
    protected PermissionViewModel mViewmodel;

    protected AnnounceLayoutBinding(Object bindingComponent, View root, int localFieldCount,
                                    LinearLayout layoutActivity, RecyclerView recyclerPermission, ToolbarBinding toolbar) {
        super(bindingComponent, root, localFieldCount);
        this.layoutActivity = layoutActivity;
        this.recyclerPermission = recyclerPermission;
        this.toolbar = toolbar;
    }

    public abstract void setViewmodel(PermissionViewModel viewmodel);
}
