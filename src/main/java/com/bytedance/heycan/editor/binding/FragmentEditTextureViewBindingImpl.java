/*
 * Finds the texture editing fragment's views by id and stores the view model, with no expression
 * bound to any view. The dirty flag still makes hasPendingBindings report one pending pass after
 * construction, and executeBindings only clears it.
 */
package com.bytedance.heycan.editor.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.heycan.R;
import com.bytedance.heycan.editor.BR;
import com.bytedance.heycan.editor.EditorViewModel;

public class FragmentEditTextureViewBindingImpl extends FragmentEditTextureViewBinding {

  @Nullable
  private static final IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    // Slots 1 to 5 come from view ids and slot 0 is the root FrameLayout, so mapBindings is asked
    // for 6 slots.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.edit_view, 1);
    sViewsWithIds.put(R.id.crop_view, 2);
    sViewsWithIds.put(R.id.event_distributor, 3);
    sViewsWithIds.put(R.id.iv_play, 4);
    sViewsWithIds.put(R.id.seekbar, 5);
  }
  // views
  @NonNull
  private final FrameLayout mboundView0;
  private long mDirtyFlags = -1L;

  public FragmentEditTextureViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }
  private FragmentEditTextureViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Passes 0 observable slots, since nothing in this layout is observed; onFieldChange
    // accordingly returns false for every field.
    super(bindingComponent, root, 0
        , (com.bytedance.heycan.editor.view.CropView) bindings[2]
        , (com.bytedance.dreamworks.SceneEditView) bindings[1]
        , (com.bytedance.heycan.editor.view.TextEventDistributorView) bindings[3]
        , (android.widget.ImageView) bindings[4]
        , (com.bytedance.heycan.editor.view.AutoRefreshSeekBar) bindings[5]
        );
    this.mboundView0 = (FrameLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // 1 << 1 is 0x2, the only flag value set here; it keeps hasPendingBindings true until the
      // next executeBindings.
      mDirtyFlags = 1 << 1;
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
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    if (BR.viewModel == variableId) {
      setViewModel((EditorViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewModel(@Nullable EditorViewModel ViewModel) {
    // Only stores the model: no flag is set, no rebind is requested, and executeBindings reads
    // nothing from it.
    this.mViewModel = ViewModel;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    // Clearing the flag under the lock is the whole pass; afterwards hasPendingBindings returns
    // false.
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }
}
