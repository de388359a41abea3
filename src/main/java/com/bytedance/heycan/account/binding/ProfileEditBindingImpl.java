/*
 * Builds the profile edit binding from an eleven-slot view array. Slot 0 is the root, which
 * becomes profileRootLayout, and slots 1 to 10 are the views located by id through sViewsWithIds.
 * setProfile and setVariable only store the view model, and executeBindings just clears the dirty
 * flags, so this class writes to no view.
 */
package com.bytedance.heycan.account.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.bytedance.heycan.R;
import com.bytedance.heycan.account.AccountBr;
import com.bytedance.heycan.account.edit.ProfileEditViewModel;
import com.bytedance.heycan.ui.view.RoundImageView;
import com.google.android.material.button.MaterialButton;

public class ProfileEditBindingImpl extends ProfileEditBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    private long mDirtyFlags = -1L;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.iv_close, 1);
        sViewsWithIds.put(R.id.iv_logo, 2);
        sViewsWithIds.put(R.id.tv_change_logo, 3);
        sViewsWithIds.put(R.id.tv_nick, 4);
        sViewsWithIds.put(R.id.iv_nick_arrow, 5);
        sViewsWithIds.put(R.id.tv_nick_real, 6);
        sViewsWithIds.put(R.id.tv_summary, 7);
        sViewsWithIds.put(R.id.iv_summary_arrow, 8);
        sViewsWithIds.put(R.id.tv_summary_real, 9);
        sViewsWithIds.put(R.id.btn_finish, 10);
    }

    public ProfileEditBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private ProfileEditBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
        , (MaterialButton) bindings[10]
        , (MaterialButton) bindings[1]
        , (RoundImageView) bindings[2]
        , (AppCompatImageView) bindings[5]
        , (AppCompatImageView) bindings[8]
        , (ConstraintLayout) bindings[0]
        , (AppCompatTextView) bindings[3]
        , (AppCompatTextView) bindings[4]
        , (AppCompatTextView) bindings[6]
        , (AppCompatTextView) bindings[7]
        , (AppCompatTextView) bindings[9]
        );
        // The root is the only view whose tag is cleared here; setRootTag then registers this
        // binding on it.
        this.profileRootLayout.setTag(null);
        setRootTag(root);
        // Sets 0x2 and schedules a pass that only resets the flags.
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
        // Accepts AccountBr.avatarBr (8) and routes it to setProfile; any other id returns false.
        if (AccountBr.avatarBr == variableId) {
            setProfile((ProfileEditViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setProfile(ProfileEditViewModel Profile) {
        // Sets no dirty bit and requests no rebind, so the model is only reachable through
        // mProfile.
        this.mProfile = Profile;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
