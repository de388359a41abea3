package com.bytedance.heycan.mediaselector.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.bytedance.heycan.mediaselector.audio.Audio;
import com.bytedance.heycan.ui.view.RoundImageView;
import com.bytedance.heycan.ui.view.checkbox.AnimatedCheckBox;
import com.bytedance.heycan.ui.view.checkbox.AnimatedTextCheckBox;

/**
 * Holds the views of one audio list item and its bound Audio. All view fields are final and
 * non-null, fixed once in the constructor.
 */
public abstract class AudioItemBinding extends ViewDataBinding {

  @NonNull
  public final AppCompatTextView nameText;

  @NonNull
  public final AppCompatTextView sizeText;

  @NonNull
  public final AnimatedTextCheckBox checkBox;

  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final RoundImageView coverImage;

  @NonNull
  public final ImageView playIcon;

  @NonNull
  public final LottieAnimationView animationView;

  @NonNull
  public final AnimatedCheckBox selectCheckBox;

  @Bindable
  public Audio audio;

  protected AudioItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatTextView nameText, AppCompatTextView sizeText, AnimatedTextCheckBox checkBox,
      ConstraintLayout rootLayout, RoundImageView coverImage, ImageView playIcon,
      LottieAnimationView animationView, AnimatedCheckBox selectCheckBox) {
    super(_bindingComponent, _root, _localFieldCount);
    this.nameText = nameText;
    this.sizeText = sizeText;
    this.checkBox = checkBox;
    this.rootLayout = rootLayout;
    this.coverImage = coverImage;
    this.playIcon = playIcon;
    this.animationView = animationView;
    this.selectCheckBox = selectCheckBox;
  }

  /**
   * Null is accepted.
   */
  public abstract void setAudio(@Nullable Audio audio);
}
