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

/**
 * Holds the preview bottom bar views and its bound MediaSelectorViewModel. All view fields are
 * final and non-null, fixed once in the constructor.
 */
public abstract class PreviewBottomBarBinding extends ViewDataBinding {

  @NonNull
  public final MaterialButton addButton;

  @NonNull
  public final FrameLayout animationFrame;

  @NonNull
  public final ImageView animationImage;

  @NonNull
  public final MaterialButton selectButton;

  @NonNull
  public final AnimatedTextCheckBox checkBox;

  @NonNull
  public final View maskView;

  @NonNull
  public final ViewPager2 previewPager;

  @NonNull
  public final AppCompatSeekBar seekBar;

  @NonNull
  public final View seekBarBackground;

  @NonNull
  public final View seekBarLeft;

  /**
   * Set it through setViewModel. Writing the field directly schedules no rebind.
   */
  @Bindable
  public MediaSelectorViewModel viewModel;

  protected PreviewBottomBarBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialButton addButton, FrameLayout animationFrame, ImageView animationImage,
      MaterialButton selectButton, AnimatedTextCheckBox checkBox, View maskView,
      ViewPager2 previewPager, AppCompatSeekBar seekBar, View seekBarBackground, View seekBarLeft) {
    super(_bindingComponent, _root, _localFieldCount);
    this.addButton = addButton;
    this.animationFrame = animationFrame;
    this.animationImage = animationImage;
    this.selectButton = selectButton;
    this.checkBox = checkBox;
    this.maskView = maskView;
    this.previewPager = previewPager;
    this.seekBar = seekBar;
    this.seekBarBackground = seekBarBackground;
    this.seekBarLeft = seekBarLeft;
  }

  /**
   * Null is accepted; the add button then shows the plain add text because the selection counts as
   * empty.
   */
  public abstract void setViewModel(@Nullable MediaSelectorViewModel viewModel);
}
