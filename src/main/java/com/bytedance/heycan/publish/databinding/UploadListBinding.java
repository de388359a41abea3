/*
 * Abstract binding base for an upload list screen. It keeps the title text and list RecyclerView
 * passed to the constructor, and a bindable UploadListViewModel that a subclass must set through
 * setViewModel.
 */
package com.bytedance.heycan.publish.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.heycan.publish.upload.UploadListViewModel;

public abstract class UploadListBinding extends ViewDataBinding {
    @Bindable
    public UploadListViewModel mViewModel;

    protected UploadListBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView titleText, RecyclerView listRecycler) {
        super(_bindingComponent, _root, _localFieldCount);
        this.titleText = titleText;
        this.listRecycler = listRecycler;
    }

    public abstract void setViewModel(UploadListViewModel viewModel);

    public final TextView titleText;
    public final RecyclerView listRecycler;
}
