/*
 * Binds the media editor screen to an EditorViewModel, enabling the delete, edit and play buttons
 * only while the model's loadingVisible value is not true. Setting the model, or a change reported
 * by the observed LiveData, ORs a bit into mDirtyFlags; setting the model also requests a rebind.
 * executeBindings then takes and clears those flags under the lock, re-reads loadingVisible,
 * re-registers the LiveData in observable slot 0 and pushes the result to the three buttons. Views
 * are located once by mapBindings, using the id table below.
 */
package com.bytedance.heycan.editor.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.bytedance.heycan.R;
import com.bytedance.heycan.editor.BR;
import com.bytedance.heycan.editor.EditorViewModel;
import com.bytedance.heycan.ui.event.SingleLiveEvent;

public class ActivityMediaEditorBindingImpl extends ActivityMediaEditorBinding {

  @Nullable
  private static final IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    // Maps each view id to its slot in the bindings array; slots 0 to 3 are not listed here, and
    // the constructor reads those four and clears their tags.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.bottom, 4);
    sViewsWithIds.put(R.id.ll_bottom, 5);
    sViewsWithIds.put(R.id.duration_clip, 6);
    sViewsWithIds.put(R.id.frame_adjust, 7);
    sViewsWithIds.put(R.id.text_edit, 8);
    sViewsWithIds.put(R.id.indicator, 9);
    sViewsWithIds.put(R.id.texture_fragment, 10);
    sViewsWithIds.put(R.id.hold_position, 11);
    sViewsWithIds.put(R.id.edit_fragment, 12);
    sViewsWithIds.put(R.id.close, 13);
    sViewsWithIds.put(R.id.done, 14);
    sViewsWithIds.put(R.id.editor_reset, 15);
  }
  // views
  @NonNull
  private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
  // dirty flags:
  //   0x1L: viewModel.loadingVisible
  //   0x2L: viewModel
  //   0x4L: full rebind
  //   0x8L: loading value is false
  //   0x10L: loading value is true
  private long mDirtyFlags = -1L;

  public ActivityMediaEditorBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // 16 is the size of the bindings array, slots 0 to 15.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
  }
  /**
   * The third super argument, 1, reserves one observable slot, which executeBindings uses as slot
   * 0 for loadingVisible.
   */
  private ActivityMediaEditorBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 1
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[4]
        , (com.google.android.material.button.MaterialButton) bindings[13]
        , (com.google.android.material.button.MaterialButton) bindings[1]
        , (com.google.android.material.button.MaterialButton) bindings[6]
        , (com.google.android.material.button.MaterialButton) bindings[14]
        , (com.google.android.material.button.MaterialButton) bindings[2]
        , (com.bytedance.heycan.homepage.NoScrollViewPager) bindings[12]
        , (com.google.android.material.button.MaterialButton) bindings[15]
        , (com.google.android.material.button.MaterialButton) bindings[3]
        , (com.google.android.material.button.MaterialButton) bindings[7]
        , (android.widget.FrameLayout) bindings[11]
        , (com.bytedance.heycan.ui.view.TabIndicator) bindings[9]
        , (android.widget.LinearLayout) bindings[5]
        , (com.google.android.material.button.MaterialButton) bindings[8]
        , (android.widget.FrameLayout) bindings[10]
        );
    // Tags on the expression-bound views and the root are cleared after mapping, and setRootTag
    // then ties the root view to this binding.
    this.deleteButton.setTag(null);
    this.editButton.setTag(null);
    this.playButton.setTag(null);
    this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.setRootTag(root);
    // Starts with the full-rebind bit set, so the first pass sets the button state even before any
    // model is given.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Overwrites instead of ORing: 1 << 2 is 0x4, the full-rebind bit, which the 0x7 mask in
      // executeBindings matches.
      mDirtyFlags = 1 << 2;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    // Uses the same lock as the setters and executeBindings, so the read sees the latest flags.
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
    // Only the viewModel id is accepted; any other id returns false and leaves the binding
    // unchanged.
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
    this.mViewModel = ViewModel;
    synchronized(this) {
      // 1 << 1 is 0x2; ORing keeps any pending loadingVisible bit, so both changes are handled in
      // the next pass.
      mDirtyFlags |= 1 << 1;
    }
    notifyPropertyChanged(BR.viewModel);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      // Local field 0 is the LiveData slot registered by updateLiveDataRegistration(0, ...) in
      // executeBindings.
      case 0 :
        return onChangeViewModelLoadingVisible((SingleLiveEvent<java.lang.Boolean>) object, fieldId);
    }
    return false;
  }
  private boolean onChangeViewModelLoadingVisible(SingleLiveEvent<java.lang.Boolean> ViewModelLoadingVisible, int fieldId) {
    // Only BR._all marks the binding dirty, by setting 0x1; any other field id returns false.
    if (fieldId == BR._all) {
      synchronized(this) {
              mDirtyFlags |= 1 << 0;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // The flags are copied and reset in one locked step, so a change that arrives during binding
    // sets fresh bits for the next pass instead of being lost.
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    SingleLiveEvent<java.lang.Boolean> viewModelLoadingVisible = null;
    java.lang.Boolean viewModelLoadingVisibleGetValue = null;
    boolean viewModelLoadingVisibleGetValue1 = false;
    boolean viewModelNotLoading = false;
    EditorViewModel viewModel = mViewModel;

    // 0x7 covers the loadingVisible, viewModel and full-rebind bits, and any one of them triggers
    // a re-read. For example, setViewModel alone leaves 0x2, and 0x2 & 0x7 = 0x2, which is
    // non-zero.
    if ((dirtyFlags & 0x7L) != 0) {

        if (viewModel != null) {
          // read viewModel.loadingVisible
          viewModelLoadingVisible = viewModel.loadingVisible;
        }
        // Called even when the model is null, so slot 0 always ends up tracking the current
        // model's LiveData, or none.
        updateLiveDataRegistration(0, viewModelLoadingVisible);

        if (viewModelLoadingVisible != null) {
          // read viewModel.loadingVisible.getValue()
          viewModelLoadingVisibleGetValue = viewModelLoadingVisible.getValue();
        }
        // safeUnbox turns a null Boolean into false, so a missing model or an unset value counts
        // as not loading and the buttons end up enabled.
        viewModelLoadingVisibleGetValue1 = ViewDataBinding.safeUnbox(viewModelLoadingVisibleGetValue);
        if((dirtyFlags & 0x7L) != 0) {
          if(viewModelLoadingVisibleGetValue1) {
            dirtyFlags |= 0x10L;
          }
          else {
            dirtyFlags |= 0x8L;
          }
        }

        // the buttons stay disabled while loading
        viewModelNotLoading = !viewModelLoadingVisibleGetValue1;
    }
    // Uses the same mask as the read, so the buttons are touched only when a tracked input
    // changed. With loadingVisible true, all three buttons are disabled.
    if ((dirtyFlags & 0x7L) != 0) {
      this.deleteButton.setEnabled(viewModelNotLoading);
      this.editButton.setEnabled(viewModelNotLoading);
      this.playButton.setEnabled(viewModelNotLoading);
    }
  }
}
