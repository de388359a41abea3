/*
 * Keeps one font cell in step with its EditorItem and a selected flag. Setting either variable, or
 * a change of the item's status event, sets a dirty bit and requests a rebind. executeBindings
 * takes and clears the bits under the lock. The status bits move the observer to the current event
 * and drive the animation view. The selection bits mark the container and cover as selected and
 * paint the container golden yellow, or clear its background.
 */
package com.bytedance.heycan.editor.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.bytedance.heycan.R;
import com.bytedance.heycan.editor.BR;
import com.bytedance.heycan.editor.effect.DownloadStatus2;
import com.bytedance.heycan.editor.effect.EditorItem;
import com.bytedance.heycan.ui.event.SingleLiveEvent;

/**
 * Binds one font cell of item_font: the cell is highlighted while selected, and the loading
 * animation shows while the item's download runs.
 */
public class ItemFontBinding extends ItemPreviewBinding {

  @Nullable
  private static final IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.container, 1);
    sViewsWithIds.put(R.id.cover_image, 2);
    sViewsWithIds.put(R.id.thumbnail_image, 3);
    // The constructor takes the views from these indices: container 1, cover 2, thumbnail 3,
    // animation 4.
    sViewsWithIds.put(R.id.animation_view, 4);
  }
  // dirty flags:
  //   0x1L: item.status
  //   0x2L: item
  //   0x4L: selected
  //   0x8L: full rebind
  private long mDirtyFlags = -1L;

  public ItemFontBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }

  private ItemFontBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // One observed field: slot 0 is the item's download status.
    super(bindingComponent, root, 1
        , (com.bytedance.heycan.ui.view.RoundImageView) bindings[2]
        , (com.bytedance.heycan.ui.view.layout.SquareConstraintLayout) bindings[1]
        , (com.airbnb.lottie.LottieAnimationView) bindings[4]
        , (com.bytedance.heycan.ui.view.RoundImageView) bindings[3]
        );
    this.setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // 0x8 lies in both masks of executeBindings, so a full rebind redraws both the status and
      // the selection.
      mDirtyFlags = 0x8L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      return mDirtyFlags != 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    boolean variableSet = true;
    if (BR.effect == variableId) {
      setItem((EditorItem) variable);
    } else if (BR.selected == variableId) {
      setSelected((Boolean) variable);
    } else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setItem(@Nullable EditorItem item) {
    this.item = item;
    synchronized(this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(BR.effect);
    super.requestRebind();
  }

  @Override
  public void setSelected(@Nullable Boolean selected) {
    this.selected = selected;
    synchronized(this) {
      mDirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(BR.selected);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Slot 0 is the item's status event, and only its changes set the status bit.
    if (localFieldId == 0 && fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    EditorItem item = this.item;
    // 0xb is status, item and full rebind, so a change of selection alone skips this block.
    if ((dirtyFlags & 0xbL) != 0) {
      SingleLiveEvent<DownloadStatus2> status = item != null ? item.getStatus() : null;
      updateLiveDataRegistration(0, status);
      // A missing item, event or value counts as not downloading, so the animation is hidden and
      // stopped.
      boolean downloading = status != null && status.getValue() == DownloadStatus2.STATUS_DOWNLOADING;
      this.animationView.setVisibility(downloading ? View.VISIBLE : View.GONE);
      if (downloading) {
        this.animationView.playAnimation();
      } else {
        this.animationView.cancelAnimation();
      }
    }
    // 0xc is selection and full rebind, so a new item alone leaves the highlight as it was.
    if ((dirtyFlags & 0xcL) != 0) {
      // A null selection unboxes to false.
      boolean isSelected = safeUnbox(this.selected);
      this.container.setSelected(isSelected);
      this.coverImage.setSelected(isSelected);
      // 0 is fully transparent, which clears the highlight.
      this.container.setBackgroundColor(isSelected
          ? getColorFromResource(this.container, R.color.golden_yellow) : 0);
    }
  }
}
