/*
 * Keeps the font grid's footer in step with the FontAdapter's status LiveData. setTextInfo, or any
 * change of that LiveData, sets a dirty bit and requests a rebind. executeBindings then takes and
 * clears the bits under the lock, moves the observer to the current LiveData and shows either the
 * loading animation or the retry text. The retry click is wired on full rebinds only and calls the
 * adapter's notifyListener.
 */
package com.bytedance.heycan.editor.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.lifecycle.MutableLiveData;

import com.bytedance.heycan.R;
import com.bytedance.heycan.editor.BR;
import com.bytedance.heycan.editor.effect.DownloadStatus;
import com.bytedance.heycan.editor.text.FontAdapter;
import com.bytedance.heycan.mediaselector.listener.PositionClickListener;

/**
 * Binds the footer of the font grid (text_item_footer) to the adapter's list status: the loading
 * animation while the list is fetched, a retry text when the fetch failed, nothing once it is in.
 */
public class EditorTextItemBinding extends LottieOverlayBinding implements PositionClickListener.ItemClickCallback {

  @Nullable
  private static final IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // The constructor casts the views by these indices: the loading view at 1 and the retry text
    // at 2.
    sViewsWithIds.put(R.id.loading_view, 1);
    sViewsWithIds.put(R.id.retry, 2);
  }
  @NonNull
  private final TextView retry;
  private final View.OnClickListener mCallback1;
  // dirty flags:
  //   0x1L: fontAdapter.statusLiveData
  //   0x2L: fontAdapter
  //   0x4L: full rebind
  private long mDirtyFlags = -1L;

  public EditorTextItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  private EditorTextItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // One observed field: slot 0 holds the adapter's status LiveData.
    super(bindingComponent, root, 1
        , (com.airbnb.lottie.LottieAnimationView) bindings[1]
        );
    this.retry = (TextView) bindings[2];
    this.setRootTag(root);
    mCallback1 = new PositionClickListener(this, 1);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // A full rebind sets only 0x4, which lies inside both masks of executeBindings, so
      // everything is redrawn.
      mDirtyFlags = 0x4L;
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
    if (BR.fontAdapter == variableId) {
      setTextInfo((FontAdapter) variable);
    } else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setTextInfo(@Nullable FontAdapter textInfo) {
    this.textInfo = textInfo;
    synchronized(this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(BR.fontAdapter);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Slot 0 is the status LiveData, and a change of it marks only the status bit.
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
    FontAdapter adapter = this.textInfo;
    // 0x7 covers the status, the adapter and a full rebind, so a new adapter or a new status value
    // redraws the footer.
    if ((dirtyFlags & 0x7L) != 0) {
      MutableLiveData<DownloadStatus> status = adapter != null ? adapter.getStatusLiveData() : null;
      // Moves the observer to the current adapter's LiveData, or drops it when there is no
      // adapter.
      updateLiveDataRegistration(0, status);
      DownloadStatus value = status != null ? status.getValue() : null;
      // With no adapter or no value yet, both views are hidden and the animation is stopped.
      boolean loading = value == DownloadStatus.STATUS_DOWNLOADING;
      this.loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
      if (loading) {
        this.loadingView.playAnimation();
      } else {
        this.loadingView.cancelAnimation();
      }
      this.retry.setVisibility(value == DownloadStatus.STATUS_DOWNLOAD_FAIL ? View.VISIBLE : View.GONE);
    }
    // The listener reads textInfo at click time, so it need not be set again when the adapter
    // changes.
    if ((dirtyFlags & 0x4L) != 0) {
      this.retry.setOnClickListener(mCallback1);
    }
  }

  /** The retry text asks the adapter to fetch the list again. */
  @Override
  public final void onItemClick(int sourceId, View callbackArg0) {
    FontAdapter adapter = this.textInfo;
    // Before an adapter is set, a tap does nothing.
    if (adapter != null) {
      adapter.notifyListener();
    }
  }
}
