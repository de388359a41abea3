/*
 * Abstract binding for the profile edit screen. It holds final references to its eleven views and
 * keeps the ProfileEditViewModel in mProfile. Some constructor parameter names differ from the
 * fields they fill: btnExit fills ivClose, ivLogo fills logoImage, profileRoot fills
 * profileRootLayout and tvChangeLogo fills changeLogoText.
 */
package com.bytedance.heycan.account.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.bytedance.heycan.account.edit.ProfileEditViewModel;
import com.bytedance.heycan.ui.view.RoundImageView;
import com.google.android.material.button.MaterialButton;

public abstract class ProfileEditBinding extends ViewDataBinding {
  public final MaterialButton btnFinish;

  public final MaterialButton ivClose;

  public final RoundImageView logoImage;

  public final AppCompatImageView ivNickArrow;

  public final AppCompatImageView ivSummaryArrow;

  public final ConstraintLayout profileRootLayout;

  public final AppCompatTextView changeLogoText;

  public final AppCompatTextView tvNick;

  public final AppCompatTextView tvNickReal;

  public final AppCompatTextView tvSummary;

  public final AppCompatTextView tvSummaryReal;

  @Bindable
  public ProfileEditViewModel mProfile;

  /**
   * Every view arrives by position, so this parameter order must match the order in which
   * ProfileEditBindingImpl casts its bindings array.
   */
  protected ProfileEditBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialButton btnFinish, MaterialButton btnExit, RoundImageView ivLogo,
      AppCompatImageView ivNickArrow, AppCompatImageView ivSummaryArrow,
      ConstraintLayout profileRoot, AppCompatTextView tvChangeLogo, AppCompatTextView tvNick,
      AppCompatTextView tvNickReal, AppCompatTextView tvSummary, AppCompatTextView tvSummaryReal) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnFinish = btnFinish;
    this.ivClose = btnExit;
    this.logoImage = ivLogo;
    this.ivNickArrow = ivNickArrow;
    this.ivSummaryArrow = ivSummaryArrow;
    this.profileRootLayout = profileRoot;
    this.changeLogoText = tvChangeLogo;
    this.tvNick = tvNick;
    this.tvNickReal = tvNickReal;
    this.tvSummary = tvSummary;
    this.tvSummaryReal = tvSummaryReal;
  }

  public abstract void setProfile(ProfileEditViewModel profile);
}
