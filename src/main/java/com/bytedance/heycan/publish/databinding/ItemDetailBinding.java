/*
 * Abstract data-binding base for an item detail layout. It holds nine view references passed in by
 * a generated subclass, plus two bindable variables: an AudioEditViewModel item and a
 * PublishViewModel. The subclass passes the views in constructor order and implements the two
 * setters, which feed the variables the layout's expressions read.
 */
package com.bytedance.heycan.publish.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.bytedance.heycan.publish.PublishViewModel;
import com.bytedance.heycan.publish.editor.AudioEditViewModel;
import com.bytedance.heycan.publish.label.ui.LabelSettingView;
import com.bytedance.heycan.publish.view.GuidingView;
import com.bytedance.heycan.ui.view.RoundImageView;
import com.google.android.material.button.MaterialButton;

public abstract class ItemDetailBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatTextView descText;

  @NonNull
  public final AppCompatTextView titleText;

  @NonNull
  public final RoundImageView avatarImage;

  @NonNull
  public final LottieAnimationView animationView;

  @NonNull
  public final MaterialButton actionButton;

  @NonNull
  public final AppCompatTextView hintText;

  @NonNull
  public final GuidingView guidingView;

  @NonNull
  public final AppCompatSeekBar seekBar;

  @NonNull
  public final LabelSettingView labelSettingView;

  /**
   * The current item, written through setItem by the subclass; it may be null because the setter
   * accepts null.
   */
  @Bindable
  public AudioEditViewModel mItem;

  @Bindable
  public PublishViewModel mViewModel;

  /**
   * Parameters come in a different order from the field declarations, and each is assigned by
   * name. Callers must therefore pass views in this parameter order, not in field order.
   */
  protected ItemDetailBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatTextView titleText, RoundImageView avatarImage,
      MaterialButton actionButton, GuidingView guidingView, LabelSettingView labelSettingView,
      AppCompatTextView descText, LottieAnimationView animationView, AppCompatTextView hintText,
      AppCompatSeekBar seekBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.titleText = titleText;
    this.avatarImage = avatarImage;
    this.actionButton = actionButton;
    this.guidingView = guidingView;
    this.labelSettingView = labelSettingView;
    this.descText = descText;
    this.animationView = animationView;
    this.hintText = hintText;
    this.seekBar = seekBar;
  }

  /**
   * Implemented by the generated subclass; a null item is allowed, as the annotation states.
   */
  public abstract void setItem(@Nullable AudioEditViewModel item);

  public abstract void setViewModel(@Nullable PublishViewModel viewModel);
}
