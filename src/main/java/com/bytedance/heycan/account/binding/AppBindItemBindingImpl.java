/*
 * Binds one SecurityAccountItem to an account-row layout. The constructor maps six views, clears
 * their tags and calls invalidateAll. setItem, or setVariable with securityBr, stores the item and
 * sets dirty bit 0x1. executeBindings later reads the item once and pushes the title, user name
 * and three visibilities onto the views. mDirtyFlags is shared across these calls and is only
 * touched under the object's lock.
 */
package com.bytedance.heycan.account.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.bytedance.heycan.R;
import com.bytedance.heycan.account.AccountBr;
import com.bytedance.heycan.account.setting.security.model.SecurityAccountItem;
import com.google.android.material.button.MaterialButton;

public class AppBindItemBindingImpl extends AppBindItemBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Only iv_logo is located by id, into slot 5 of the six-slot array that mapBindings fills.
     */
    private static final SparseIntArray sViewsWithIds;
    /**
     * Bit 0x1 means the item changed and 0x2 means a full rebind. executeBindings ORs further bits
     * into its local copy while it runs.
     */
    private long mDirtyFlags = -1L;
    private final ConstraintLayout mboundView0;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.iv_logo, 5);
    }

    public AppBindItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private AppBindItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
        , (MaterialButton) bindings[3]
        , (ImageView) bindings[5]
        , (TextView) bindings[1]
        , (TextView) bindings[2]
        , (MaterialButton) bindings[4]
        );
        // The tags are cleared once mapBindings has filled the array; setRootTag then registers
        // this binding on the root view.
        this.btnAction.setTag(null);
        this.tvTitle.setTag(null);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tvUserName.setTag(null);
        this.tvUserState.setTag(null);
        setRootTag(root);
        // This makes the first executeBindings pass apply the initial item, which may be null.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This is an assignment, not an OR, so a pending 0x1 is replaced by the
                // full-rebind bit. Both bits fall inside the 0x3 mask that executeBindings tests.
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
        // Only AccountBr.securityBr (3) is accepted, and any other id returns false. A value of
        // the wrong type makes the cast throw ClassCastException.
        if (AccountBr.securityBr == variableId) {
            setItem((SecurityAccountItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItem(SecurityAccountItem Item) {
        // The field is written before the dirty bit is set, so the pass triggered by requestRebind
        // reads the new item.
        this.mItem = Item;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(AccountBr.securityBr);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are taken and cleared under the lock, so a setItem that arrives mid-pass
            // sets fresh bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        SecurityAccountItem data = mItem;
        boolean isBound = false;
        long itemDirty = dirtyFlags & 0x3L;
        String title;
        int userNameVisibility;
        int btnActionVisibility;
        int userStateVisibility;
        if (itemDirty != 0) {
            boolean userNameVisible;
            boolean dataBound;
            // A null item binds as no title, user name GONE, user state INVISIBLE and action
            // button VISIBLE.
            if (data != null) {
                title = data.getTitle();
                userNameVisible = data.isUserNameVisible();
                dataBound = data.bound;
            } else {
                title = null;
                userNameVisible = false;
                dataBound = false;
            }
            if (itemDirty != 0) {
                // Bit 0x8 or 0x4 records which user-name visibility branch was taken.
                dirtyFlags |= userNameVisible ? 0x8L : 0x4L;
            }
            if ((dirtyFlags & 0x3L) != 0) {
                // marks which user name text is read below
                if (dataBound) {
                    // Example: an item set through setItem with bound true and userNameVisible
                    // true gives dirtyFlags 0x1|0x8|0x20|0x80|0x200 = 0x2A9, so only boundName is
                    // read.
                    dirtyFlags |= 0x20L | 0x80L | 0x200L;
                } else {
                    dirtyFlags |= 0x10L | 0x40L | 0x100L;
                }
            }
            userNameVisibility = userNameVisible ? View.VISIBLE : View.GONE;
            // A bound item shows the state button and hides the action button, and an unbound one
            // does the reverse. INVISIBLE rather than GONE keeps both in the layout.
            userStateVisibility = dataBound ? View.VISIBLE : View.INVISIBLE;
            btnActionVisibility = dataBound ? View.INVISIBLE : View.VISIBLE;
            isBound = dataBound;
        } else {
            title = null;
            userNameVisibility = 0;
            userStateVisibility = 0;
            btnActionVisibility = 0;
        }
        // Only the name for the branch flagged above is read, and the other stays null; a null
        // item yields null for both.
        String boundName = (dirtyFlags & 0x80L) != 0 && data != null ? data.boundName : null;
        String userName = (dirtyFlags & 0x40L) != 0 && data != null ? data.unboundName : null;
        long rebindFlags = dirtyFlags & 0x3L;
        if (rebindFlags != 0) {
            if (isBound) {
                // The displayed name is therefore boundName for a bound item and unboundName
                // otherwise.
                userName = boundName;
            }
        } else {
            userName = null;
        }
        // Without bit 0x1 or 0x2, no view is touched, so a pass with clean flags leaves the row as
        // it was.
        if (rebindFlags != 0) {
            this.btnAction.setVisibility(btnActionVisibility);
            TextViewBindingAdapter.setText(this.tvTitle, title);
            TextViewBindingAdapter.setText(this.tvUserName, userName);
            this.tvUserName.setVisibility(userNameVisibility);
            this.tvUserState.setVisibility(userStateVisibility);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always false, because this binding was built with a local field count of 0 and observes
        // no fields.
        return false;
    }
}
