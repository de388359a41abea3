// Stand-in for the data-binding implementation generated from yxanc_activity_announce: maps the
// root, the list and the included toolbar binding; the viewmodel variable is kept (the layout
// binds no expression to it).
package com.lm.components.announce.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.heycan.R;
import com.lm.components.announce.viewmodel.PermissionViewModel;

public class AnnounceLayoutBindingImpl extends AnnounceLayoutBinding {
    private static final IncludedLayouts sIncludes;

    static {
        sIncludes = new IncludedLayouts(3);
        sIncludes.setIncludes(0, new String[]{"yxanc_toobar"}, new int[]{2}, new int[]{R.layout.yxanc_toobar});
    }

    public AnnounceLayoutBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, null));
    }

    private AnnounceLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (LinearLayout) bindings[0], (RecyclerView) bindings[1], (ToolbarBinding) bindings[2]);
        this.layoutActivity.setTag(null);
        this.recyclerPermission.setTag(null);
        setContainedBinding(this.toolbar);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setViewmodel(PermissionViewModel viewmodel) {
        this.mViewmodel = viewmodel;
    }

    @Override
    public void invalidateAll() {
        toolbar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return toolbar.hasPendingBindings();
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        if (variableId == 1) {
            setViewmodel((PermissionViewModel) value);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        executeBindingsOn(toolbar);
    }
}
