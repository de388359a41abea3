/*
 * Builds the avatar crop binding from a four-slot view array. Slot 0 holds the root
 * ConstraintLayout, and slots 1 to 3 hold the crop view and the cancel and confirm buttons,
 * located by id. setAvatar and setVariable only store the view model, and executeBindings clears
 * the dirty flags without writing to any view, so the binding serves as typed access to the views.
 */
package com.bytedance.heycan.account.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.bytedance.heycan.R;
import com.bytedance.heycan.account.AccountBr;
import com.bytedance.heycan.account.edit.avatar.AvatarCropView;
import com.bytedance.heycan.account.edit.avatar.AvatarCropViewModel;
import com.google.android.material.button.MaterialButton;

public class AvatarCropBindingImpl extends AvatarCropBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    private long mDirtyFlags = -1L;
    private final ConstraintLayout mboundView0;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.crop_view, 1);
        sViewsWithIds.put(R.id.cancel, 2);
        sViewsWithIds.put(R.id.confirm, 3);
    }

    public AvatarCropBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    /**
     * The slot order follows sViewsWithIds: 2 becomes cancelButton, 3 becomes confirmButton and 1
     * becomes cropView.
     */
    private AvatarCropBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
        , (MaterialButton) bindings[2]
        , (MaterialButton) bindings[3]
        , (AvatarCropView) bindings[1]
        );
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Sets 0x2 and requests a rebind, whose pass only resets the flags.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
        // Only AccountBr.avatarBr (8) is accepted; any other id returns false.
        if (AccountBr.avatarBr == variableId) {
            setAvatar((AvatarCropViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setAvatar(AvatarCropViewModel Avatar) {
        // Sets no dirty bit and requests no rebind, so storing the model changes nothing on
        // screen.
        this.mAvatar = Avatar;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the flags makes hasPendingBindings report false until invalidateAll sets
            // 0x2 again.
            mDirtyFlags = 0;
        }
    }
}
