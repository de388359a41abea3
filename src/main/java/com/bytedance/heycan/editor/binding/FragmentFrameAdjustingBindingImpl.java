/*
 * Locates the frame adjusting layout's twelve id-bearing views plus the root and hands them to the
 * base class; no expression or variable is bound. Construction marks one pending pass, and
 * executeBindings only clears the flag.
 */
package com.bytedance.heycan.editor.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bytedance.heycan.R;

public class FragmentFrameAdjustingBindingImpl extends FragmentFrameAdjustingBinding {

  @Nullable
  private static final IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    // The slot numbers fix where each view lands in the bindings array; for example, ratio_16_9
    // goes to slot 10, which the constructor passes on as ratio169.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.angle, 1);
    sViewsWithIds.put(R.id.rotate, 2);
    sViewsWithIds.put(R.id.angle_view, 3);
    sViewsWithIds.put(R.id.panel, 4);
    sViewsWithIds.put(R.id.ratio_scroll, 5);
    sViewsWithIds.put(R.id.ratio_free, 6);
    sViewsWithIds.put(R.id.ratio_origin, 7);
    sViewsWithIds.put(R.id.ratio_1_1, 8);
    sViewsWithIds.put(R.id.ratio_4_3, 9);
    sViewsWithIds.put(R.id.ratio_16_9, 10);
    sViewsWithIds.put(R.id.ratio_3_4, 11);
    sViewsWithIds.put(R.id.ratio_9_16, 12);
  }
  // views
  @NonNull
  private final ConstraintLayout mboundView0;
  private long mDirtyFlags = -1L;

  public FragmentFrameAdjustingBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // Asks for 13 slots: the root in slot 0 and the twelve ids in slots 1 to 12.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
  }
  private FragmentFrameAdjustingBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Each cast pairs a slot from the table with the next base-class parameter in order; for
    // example, slot 8 (ratio_1_1) becomes ratio11 and slot 12 (ratio_9_16) becomes ratio916.
    super(bindingComponent, root, 0
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
        , (com.bytedance.heycan.editor.view.AngleSelectView) bindings[3]
        , (android.widget.FrameLayout) bindings[4]
        , (android.widget.RadioButton) bindings[8]
        , (android.widget.RadioButton) bindings[10]
        , (android.widget.RadioButton) bindings[11]
        , (android.widget.RadioButton) bindings[9]
        , (android.widget.RadioButton) bindings[12]
        , (android.widget.RadioButton) bindings[6]
        , (android.widget.RadioButton) bindings[7]
        , (android.widget.HorizontalScrollView) bindings[5]
        , (com.google.android.material.button.MaterialButton) bindings[2]
        );
    // mapBindings placed the root in slot 0; its tag is cleared, and setRootTag then ties the root
    // to this binding.
    this.mboundView0 = (ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // 1 << 0 is 0x1, the only flag value set here; it keeps hasPendingBindings true until
      // executeBindings runs.
      mDirtyFlags = 1 << 0;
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
    return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    // No view reads any data here, so resetting the flags is all the pass does.
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }
}
