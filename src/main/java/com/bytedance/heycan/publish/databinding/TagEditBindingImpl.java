/*
 * Concrete binding for the tag-editing layout that only maps views. The constructor fills thirteen
 * slots through mapBindings, hands slots 1 to 12 to the base and keeps slot 0 as the root
 * LinearLayout. No view depends on the model, so setVariable and setViewModel only store the
 * MediaEditViewModel. onFieldChange observes nothing, and executeBindings just clears the dirty
 * flags.
 */
package com.bytedance.heycan.publish.databinding;

import android.view.View;

import com.bytedance.heycan.R;
import com.bytedance.heycan.publish.PublishBr;

public class TagEditBindingImpl extends TagEditBinding {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Every child view is found by id, and each index here matches the cast position in the
        // private constructor.
        sViewsWithIds.put(R.id.cancel_btn, 1);
        sViewsWithIds.put(R.id.tv_titile, 2);
        sViewsWithIds.put(R.id.complete_btn, 3);
        sViewsWithIds.put(R.id.rv_selected, 4);
        sViewsWithIds.put(R.id.edittext, 5);
        sViewsWithIds.put(R.id.edittext_count, 6);
        sViewsWithIds.put(R.id.rv_think, 7);
        sViewsWithIds.put(R.id.section_recommend, 8);
        sViewsWithIds.put(R.id.title_recommend, 9);
        sViewsWithIds.put(R.id.rv_recommend, 10);
        sViewsWithIds.put(R.id.title_used, 11);
        sViewsWithIds.put(R.id.rv_used, 12);
    }
    // views
    private final android.widget.LinearLayout mboundView0;
    // dirty flags
    private long mDirtyFlags = -1L;

    public TagEditBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private TagEditBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields: this binding registers no LiveData or observable.
        super(bindingComponent, root, 0
            , (com.google.android.material.button.MaterialButton) bindings[1]
            , (com.google.android.material.button.MaterialButton) bindings[3]
            , (android.widget.EditText) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (androidx.recyclerview.widget.RecyclerView) bindings[10]
            , (androidx.recyclerview.widget.RecyclerView) bindings[4]
            , (androidx.recyclerview.widget.RecyclerView) bindings[7]
            , (androidx.recyclerview.widget.RecyclerView) bindings[12]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[2]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 alone marks that a pass is pending. hasPendingBindings only checks for
                // nonzero, and executeBindings clears it.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Only PublishBr.PUBLISH_VIEW_MODEL is accepted. Any other id returns false.
        if (PublishBr.PUBLISH_VIEW_MODEL == variableId) {
            setViewModel((com.bytedance.heycan.publish.editor.MediaEditViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * Stores the model without setting a dirty bit or requesting a rebind, because executeBindings
     * writes nothing from it.
     */
    public void setViewModel(com.bytedance.heycan.publish.editor.MediaEditViewModel ViewModel) {
        this.mViewModel = ViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Clearing the flags makes hasPendingBindings return false after the first pass.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
