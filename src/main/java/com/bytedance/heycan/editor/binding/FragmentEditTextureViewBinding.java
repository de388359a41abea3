/*
 * Holds typed references to the texture editing fragment's five views plus a bindable
 * EditorViewModel. A subclass finds the views and passes them to the constructor, which stores
 * each in a final field for callers to use directly.
 */
package com.bytedance.heycan.editor.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.bytedance.dreamworks.SceneEditView;
import com.bytedance.heycan.editor.EditorViewModel;
import com.bytedance.heycan.editor.view.AutoRefreshSeekBar;
import com.bytedance.heycan.editor.view.CropView;
import com.bytedance.heycan.editor.view.TextEventDistributorView;

@SuppressWarnings("unchecked")
public abstract class FragmentEditTextureViewBinding extends ViewDataBinding {
  /**
   * Set through setViewModel; the implementation's binding pass binds no view to it.
   */
  @Bindable public EditorViewModel mViewModel;

  @NonNull
  public final CropView cropView;
  @NonNull
  public final SceneEditView editView;
  @NonNull
  public final TextEventDistributorView eventDistributor;
  @NonNull
  public final ImageView ivPlay;
  @NonNull
  public final AutoRefreshSeekBar seekbar;
  /**
   * The view arguments must follow the field order here; the implementation passes the mapped
   * views cast to these types.
   */
  protected FragmentEditTextureViewBinding(Object _bindingComponent, View _root, int _localFieldCount
    , CropView cropView
    , SceneEditView editView
    , TextEventDistributorView eventDistributor
    , ImageView ivPlay
    , AutoRefreshSeekBar seekbar
    ) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cropView = cropView;
    this.editView = editView;
    this.eventDistributor = eventDistributor;
    this.ivPlay = ivPlay;
    this.seekbar = seekbar;
  }

  public abstract void setViewModel(@Nullable EditorViewModel viewModel);
}
