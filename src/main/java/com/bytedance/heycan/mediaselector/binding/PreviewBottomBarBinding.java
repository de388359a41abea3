/*
 * Exposes the preview screen's views as public final fields together with the
 * MediaSelectorViewModel they show: previewViewpager, seekBar with seekBarBg and seekBarLeft, the
 * animation frame and image, maskView, the checkbox, and the back and add buttons. A subclass
 * passes the views to the constructor and implements setViewModel.
 */
package com.bytedance.heycan.mediaselector.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.bytedance.heycan.mediaselector.MediaSelectorViewModel;
import com.bytedance.heycan.ui.view.checkbox.AnimatedTextCheckBox;
import com.google.android.material.button.MaterialButton;

public abstract class PreviewBottomBarBinding extends ViewDataBinding {

  @NonNull
  public final MaterialButton addButton;

  @NonNull
  public final FrameLayout animationFrameView;

  @NonNull
  public final ImageView animationImage;

  @NonNull
  public final MaterialButton back;

  @NonNull
  public final AnimatedTextCheckBox checkbox;

  @NonNull
  public final View maskView;

  @NonNull
  public final ViewPager2 previewViewpager;

  @NonNull
  public final AppCompatSeekBar seekBar;

  @NonNull
  public final View seekBarBg;

  @NonNull
  public final View seekBarLeft;

  /**
   * Writing this public field directly does not mark the binding dirty, unlike setViewModel in
   * PreviewBottomBarBindingImpl, so the views refresh only on the next rebind scheduled by
   * something else.
   */
  @Bindable
  public MediaSelectorViewModel viewModel;

  /**
   * _localFieldCount is 1 when PreviewBottomBarBindingImpl calls this constructor, for its single
   * observed LiveData.
   */
  protected PreviewBottomBarBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialButton addButton, FrameLayout animationFrameView, ImageView animationImage,
      MaterialButton back, AnimatedTextCheckBox checkbox, View maskView,
      ViewPager2 previewViewpager, AppCompatSeekBar seekBar, View seekBarBg, View seekBarLeft) {
    super(_bindingComponent, _root, _localFieldCount);
    this.addButton = addButton;
    this.animationFrameView = animationFrameView;
    this.animationImage = animationImage;
    this.back = back;
    this.checkbox = checkbox;
    this.maskView = maskView;
    this.previewViewpager = previewViewpager;
    this.seekBar = seekBar;
    this.seekBarBg = seekBarBg;
    this.seekBarLeft = seekBarLeft;
  }

  public abstract void setViewModel(@Nullable MediaSelectorViewModel viewModel);
}
