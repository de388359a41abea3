// Stand-in for the data-binding class generated from yxanc_toobar: its root, toolbarLayout.
package com.lm.components.announce.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.ViewDataBinding;

public abstract class ToolbarBinding extends ViewDataBinding {
    public final FrameLayout toolbarLayout;

    protected ToolbarBinding(Object bindingComponent, View root, int localFieldCount, FrameLayout toolbarLayout) {
        super(bindingComponent, root, localFieldCount);
        this.toolbarLayout = toolbarLayout;
    }
}
