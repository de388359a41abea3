/*
 * Builds the security screen binding from a ten-slot view array. Slot 0 is the root
 * ConstraintLayout, and slots 1 to 9 hold the views located by id. setSecurity and setVariable
 * only store the view model, and executeBindings only clears the dirty flags, so callers work with
 * the typed view fields directly.
 */
package com.bytedance.heycan.account.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.heycan.R;
import com.bytedance.heycan.account.AccountBr;
import com.bytedance.heycan.account.setting.security.ProfileSecurityViewModel;
import com.google.android.material.button.MaterialButton;

public class SecurityBindingImpl extends SecurityBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    private long mDirtyFlags = -1L;
    private final ConstraintLayout mboundView0;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.iv_close, 1);
        sViewsWithIds.put(R.id.title, 2);
        sViewsWithIds.put(R.id.profile_mobile, 3);
        sViewsWithIds.put(R.id.mobile_text, 4);
        sViewsWithIds.put(R.id.mobile_bind_tv, 5);
        sViewsWithIds.put(R.id.mobile_edit_tv, 6);
        sViewsWithIds.put(R.id.platform, 7);
        sViewsWithIds.put(R.id.app_list, 8);
        sViewsWithIds.put(R.id.loading, 9);
    }

    public SecurityBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    /**
     * The casts follow sViewsWithIds: slot 8 is app_list, 1 is iv_close, 9 is loading, 5 is
     * mobile_bind_tv, 6 is mobile_edit_tv, 4 is mobile_text, 7 is platform, 3 is profile_mobile
     * and 2 is title.
     */
    private SecurityBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
        , (RecyclerView) bindings[8]
        , (MaterialButton) bindings[1]
        , (FrameLayout) bindings[9]
        , (TextView) bindings[5]
        , (TextView) bindings[6]
        , (TextView) bindings[4]
        , (TextView) bindings[7]
        , (View) bindings[3]
        , (TextView) bindings[2]
        );
        // The root is held in its own field because it is none of the public fields; its tag is
        // cleared before setRootTag registers this binding.
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Sets 0x2, so hasPendingBindings stays true until the first pass runs.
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
        // Accepts AccountBr.avatarBr (8) and routes it to setSecurity; any other id returns false.
        if (AccountBr.avatarBr == variableId) {
            setSecurity((ProfileSecurityViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setSecurity(ProfileSecurityViewModel Security) {
        // Stored without marking anything dirty or requesting a rebind.
        this.mSecurity = Security;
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
