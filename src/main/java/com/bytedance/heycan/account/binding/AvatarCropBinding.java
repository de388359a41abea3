/*
 * Abstract binding for the avatar crop screen. It keeps final references to the cancel and confirm
 * buttons and the AvatarCropView, and holds the AvatarCropViewModel in mAvatar. Subclasses pass
 * the views in positionally and implement setAvatar.
 */
package com.bytedance.heycan.account.binding;

import android.view.View;

import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.bytedance.heycan.account.edit.avatar.AvatarCropView;
import com.bytedance.heycan.account.edit.avatar.AvatarCropViewModel;
import com.google.android.material.button.MaterialButton;

public abstract class AvatarCropBinding extends ViewDataBinding {
  public final MaterialButton cancelButton;

  public final MaterialButton confirmButton;

  public final AvatarCropView cropView;

  @Bindable
  public AvatarCropViewModel mAvatar;

  protected AvatarCropBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialButton cancel, MaterialButton confirm, AvatarCropView cropView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cancelButton = cancel;
    this.confirmButton = confirm;
    this.cropView = cropView;
  }

  public abstract void setAvatar(AvatarCropViewModel avatar);
}
