/*
 * Binds the upload list layout to an UploadListViewModel, showing the view model's countData as
 * the title text. Setting the view model or a change of countData sets a dirty bit.
 * executeBindings then re-registers countData and rewrites the title whenever any bit is set.
 */
package com.bytedance.heycan.publish.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import com.bytedance.heycan.R;
import com.bytedance.heycan.publish.PublishBr;
import com.bytedance.heycan.publish.upload.UploadListViewModel;

/**
 * Binds fragment_upload to an UploadListViewModel: the title shows how many of the page's tasks
 * are not yet published (viewModel.countData).
 */
public class PublishUploadBindingImpl extends UploadListBinding {

    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.title_text, 1);
        sViewsWithIds.put(R.id.list_recycler, 2);
    }

    public PublishUploadBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
    }

    private PublishUploadBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // one observed field: viewModel.countData in slot 0
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[1]
            , (androidx.recyclerview.widget.RecyclerView) bindings[2]);
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x4 is the full-rebind bit; 0x1 stands for countData and 0x2 for the view model.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (PublishBr.VIEW_MODEL == variableId) {
            setViewModel((UploadListViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable UploadListViewModel viewModel) {
        this.mViewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        // Also tells observers of this binding that its viewModel property changed, before the
        // rebind is requested.
        notifyPropertyChanged(PublishBr.VIEW_MODEL);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only slot 0, countData, is observed, so any other slot or property id is declined.
        if (localFieldId == 0 && fieldId == PublishBr.ALL_PROPERTIES) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // 0x7 covers all three bits, so a new view model, a new count or a full rebind all take
        // this path.
        if ((dirtyFlags & 0x7L) != 0) {
            UploadListViewModel viewModel = mViewModel;
            MutableLiveData<Integer> count = viewModel != null ? viewModel.getCountData() : null;
            // Re-points slot 0 at the current view model's countData, so after a swap the new
            // count is observed; with no view model the slot gets null.
            updateLiveDataRegistration(0, count);
            Integer value = count != null ? count.getValue() : null;
            // A count of 3 shows "3"; a null view model or unset value clears the text.
            titleText.setText(value != null ? String.valueOf(value) : null);
        }
    }

    private long mDirtyFlags = 0xffffffffffffffffL;
}
