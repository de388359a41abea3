/*
 * setViewModel and the single LiveData handler record bits in dirtyFlags and request a rebind.
 * executeBindings then snapshots and clears those bits, registers selectedMedia in slot 0,
 * rebuilds the add button label from its size, and attaches the back listener on a full rebind.
 * Only the add button text and the back listener are bound here; the other views are reached
 * through the base class fields.
 */
package com.bytedance.heycan.mediaselector.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

import com.bytedance.heycan.R;
import com.bytedance.heycan.mediaselector.DataBindingIds;
import com.bytedance.heycan.mediaselector.listener.PositionClickListener;

/**
 * Binds the preview bottom bar to MediaSelectorViewModel. The add button text follows
 * selectedMedia, and a back click calls fireReset.
 */
public class PreviewBottomBarBindingImpl extends PreviewBottomBarBinding implements PositionClickListener.ItemClickCallback {

  @Nullable
  private static final IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // Slots 3-10 come from layout ids. Slots 0-2 are the root, back and addButton, found
    // by tag. mapBindings is given 11, one past slot 10.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.mask_view, 3);
    sViewsWithIds.put(R.id.checkbox, 4);
    sViewsWithIds.put(R.id.preview_viewpager, 5);
    sViewsWithIds.put(R.id.seekBar_bg, 6);
    sViewsWithIds.put(R.id.seekBar_left, 7);
    sViewsWithIds.put(R.id.seekBar, 8);
    sViewsWithIds.put(R.id.animation_frame_view, 9);
    sViewsWithIds.put(R.id.animation_image, 10);
  }

  // views
  @NonNull
  private final ConstraintLayout rootLayout;

  /**
   * A single listener with source id 1, attached to back only on a full rebind.
   */
  @Nullable
  private final View.OnClickListener clickListener;

  // bit 0: observed LiveData, bit 1: viewModel, bit 2: full rebind; higher bits record evaluated conditions
  private long dirtyFlags = -1L;

  public PreviewBottomBarBindingImpl(DataBindingComponent _bindingComponent, View _root) {
    this(_bindingComponent, _root, mapBindings(_bindingComponent, _root, 11, sIncludes, sViewsWithIds));
  }

  private PreviewBottomBarBindingImpl(DataBindingComponent _bindingComponent, View _root,
      Object[] _bindings) {
    // 1 matches the single slot that onFieldChange handles. back is slot 1 and addButton is slot
    // 2, the reverse of the base constructor's parameter order, so the indexes, not the order,
    // select each view.
    super(_bindingComponent, _root, 1, (com.google.android.material.button.MaterialButton) _bindings[2],
        (android.widget.FrameLayout) _bindings[9], (android.widget.ImageView) _bindings[10],
        (com.google.android.material.button.MaterialButton) _bindings[1], (com.bytedance.heycan.ui.view.checkbox.AnimatedTextCheckBox) _bindings[4],
        (android.view.View) _bindings[3], (androidx.viewpager2.widget.ViewPager2) _bindings[5],
        (androidx.appcompat.widget.AppCompatSeekBar) _bindings[8], (android.view.View) _bindings[6],
        (android.view.View) _bindings[7]);

    // Only the views in slots 0 to 2 have their tags cleared; the id-mapped views keep theirs.
    this.addButton.setTag(null);

    this.back.setTag(null);

    this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) _bindings[0];
    this.rootLayout.setTag(null);

    setRootTag(_root);
    // listeners
    this.clickListener = new PositionClickListener(this, 1);
    // invalidateAll sets the field to 0x4, which every mask in executeBindings includes, so the
    // first pass writes the label and attaches the listener.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      dirtyFlags = 0x4L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      // A non-zero field means a rebind is waiting; condition bits 0x8 and 0x10 go only to the
      // local copy in executeBindings.
      if (dirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // Any id other than the view model's returns false.
    if (DataBindingIds.VIEW_MODEL == variableId) {
      setViewModel((com.bytedance.heycan.mediaselector.MediaSelectorViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewModel(@Nullable com.bytedance.heycan.mediaselector.MediaSelectorViewModel viewModel) {
    // Marks bit 0x2. executeBindings reads this.viewModel when it runs, so the last model assigned
    // is the one that gets bound.
    this.viewModel = viewModel;
    synchronized(this) {
      dirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(DataBindingIds.VIEW_MODEL);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Slot 0 is selectedMedia, the only LiveData registered, through updateLiveDataRegistration(0,
    // ...).
    switch (localFieldId) {
      case 0 :
        return onMediaListChanged((androidx.lifecycle.MutableLiveData<java.util.List<com.bytedance.heycan.mediaselector.media.Media>>) object, fieldId);
    }
    return false;
  }
  private boolean onMediaListChanged(androidx.lifecycle.MutableLiveData<java.util.List<com.bytedance.heycan.mediaselector.media.Media>> liveData, int fieldId) {
    // Only fieldId ALL marks bit 0x1 and returns true; any other id returns false.
    if (fieldId == DataBindingIds.ALL) {
      synchronized(this) {
          dirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // The field is copied and cleared under the lock, so changes made during the pass set fresh
      // bits for another pass.
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    java.util.List<com.bytedance.heycan.mediaselector.media.Media> viewModelMediaListValue = null;
    boolean viewModelMediaListValueSize0GreaterThan0 = false;
    androidx.lifecycle.MutableLiveData<java.util.List<com.bytedance.heycan.mediaselector.media.Media>> viewModelMediaList = null;
    java.lang.String javaLangStringFormatAddButtonResourcesGetStringRStringAddFormatViewModelMediaListSizeJavaLangObjectViewModelMediaListSize = null;
    com.bytedance.heycan.mediaselector.MediaSelectorViewModel viewModel = this.viewModel;
    java.lang.String addButtonAddButtonResourcesGetStringRStringAdd = null;
    int viewModelMediaListValueSize0 = 0;

    // Mask 0x7 covers every non-condition bit, so any change, whether to the list, the view model
    // or a full rebind, reads selectedMedia again and rebuilds the label.
    if ((dirtyFlags & 0x7L) != 0) {



        if (viewModel != null) {
          // read viewModel.selectedMedia
          viewModelMediaList = viewModel.getSelectedMedia();
        }
        // Registration follows whatever getSelectedMedia returned in this pass, including null
        // when there is no view model.
        updateLiveDataRegistration(0, viewModelMediaList);


        if (viewModelMediaList != null) {
          // read viewModel.selectedMedia.getValue()
          viewModelMediaListValue = viewModelMediaList.getValue();
        }


        // A null view model, LiveData or list leaves the count at 0.
        if (viewModelMediaListValue != null) {
          // read viewModel.selectedMedia.getValue().size()
          viewModelMediaListValueSize0 = viewModelMediaListValue.size();
        }


        // read (viewModel.selectedMedia.getValue().size()) > (0)
        viewModelMediaListValueSize0GreaterThan0 = (viewModelMediaListValueSize0) > (0);
        // 0x10 records a count above 0 and gates the format call below; 0x8 records the empty
        // case.
        if((dirtyFlags & 0x7L) != 0) {
          if(viewModelMediaListValueSize0GreaterThan0) {
                dirtyFlags |= 0x10L;
          }
          else {
                dirtyFlags |= 0x8L;
          }
        }
    }

    if ((dirtyFlags & 0x7L) != 0) {



        // Example: 2 selected items set 0x10 and the label is add_format formatted with 2; an
        // empty or missing list skips the format and uses the plain add string.
        if ((dirtyFlags & 0x10L) != 0) {
          // read String.format(addButton.getResources().getString(R.string.add_format), viewModel.selectedMedia.getValue().size())
          javaLangStringFormatAddButtonResourcesGetStringRStringAddFormatViewModelMediaListSizeJavaLangObjectViewModelMediaListSize = java.lang.String.format(addButton.getResources().getString(R.string.add_format), viewModelMediaListValueSize0);
        }
        // read (viewModel.selectedMedia.getValue().size()) > (0) ? String.format(addButton.getResources().getString(R.string.add_format), viewModel.selectedMedia.getValue().size()) : addButton.getResources().getString(R.string.add)
        addButtonAddButtonResourcesGetStringRStringAdd = viewModelMediaListValueSize0GreaterThan0 ? javaLangStringFormatAddButtonResourcesGetStringRStringAddFormatViewModelMediaListSizeJavaLangObjectViewModelMediaListSize : addButton.getResources().getString(R.string.add);
    }

    if ((dirtyFlags & 0x7L) != 0) {

        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.addButton, addButtonAddButtonResourcesGetStringRStringAdd);
    }
    // The listener is set only on the full-rebind bit, so it is attached whenever invalidateAll
    // runs and not on view model or list changes.
    if ((dirtyFlags & 0x4L) != 0) {

        this.back.setOnClickListener(clickListener);
    }
  }
  // callback impls
  @Override
  public final void onItemClick(int sourceId, android.view.View callbackArg_0) {
    // localize variables for thread safety
    // viewModel
    com.bytedance.heycan.mediaselector.MediaSelectorViewModel viewModel = this.viewModel;
    // viewModel != null
    boolean viewModelJavaLangObjectNull = false;



    // viewModel != null
    viewModelJavaLangObjectNull = (viewModel) != (null);
    // sourceId is not checked because back is the only listener. A click with no view
    // model does nothing.
    if (viewModelJavaLangObjectNull) {



      // this.viewModel is read when the click happens, so fireReset goes to whichever view model
      // is set at that moment.
      viewModel.fireReset();
    }
  }
}
