/*
 * Holds the views of one audio list row and the Audio item shown in it. The constructor takes each
 * view already resolved and stores it in a public final field, so callers reach the name and size
 * text, cover, play icon, play animation and both check boxes directly. setAudio is abstract, so a
 * subclass decides how mAudio is stored and pushed into the views.
 */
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

public abstract class AudioItemBinding extends ViewDataBinding {

  @NonNull
  public final AppCompatTextView nameText;

  @NonNull
  public final AppCompatTextView sizeText;

  @NonNull
  public final AnimatedTextCheckBox checkBox;

  @NonNull
  public final ConstraintLayout content;

  @NonNull
  public final RoundImageView ivAudioCover;

  @NonNull
  public final ImageView ivAudioPlay;

  @NonNull
  public final LottieAnimationView lottieAudioPlay;

  @NonNull
  public final AnimatedCheckBox mgrCheckbox;

  @Bindable
  protected Audio mAudio;

  /**
   * The first three arguments go to ViewDataBinding unchanged; the rest are assigned in parameter
   * order, so a caller passing views in another order would put them in the wrong fields.
   */
  protected AudioItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatTextView nameText, AppCompatTextView sizeText, AnimatedTextCheckBox checkBox,
      ConstraintLayout content, RoundImageView ivAudioCover, ImageView ivAudioPlay,
      LottieAnimationView lottieAudioPlay, AnimatedCheckBox mgrCheckbox) {
    super(_bindingComponent, _root, _localFieldCount);
    this.nameText = nameText;
    this.sizeText = sizeText;
    this.checkBox = checkBox;
    this.content = content;
    this.ivAudioCover = ivAudioCover;
    this.ivAudioPlay = ivAudioPlay;
    this.lottieAudioPlay = lottieAudioPlay;
    this.mgrCheckbox = mgrCheckbox;
  }

  public abstract void setAudio(@Nullable Audio audio);
}
