/*
 * Abstract binding for the profile security screen. It keeps final references to the app
 * RecyclerView, the close button, the loading FrameLayout, the mobile text views, the platform and
 * title texts, and profileMobile, typed as a plain View. The ProfileSecurityViewModel is held in
 * mSecurity. Constructor arguments fill the fields by position, with btnExit becoming closeButton
 * and mobileEditTv becoming mobileEditText.
 */
package com.bytedance.heycan.account.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.heycan.account.setting.security.ProfileSecurityViewModel;
import com.google.android.material.button.MaterialButton;

public abstract class SecurityBinding extends ViewDataBinding {
  public final RecyclerView appList;

  public final MaterialButton closeButton;

  public final FrameLayout loading;

  public final TextView mobileBindTv;

  public final TextView mobileEditText;

  public final TextView mobileText;

  public final TextView platform;

  public final View profileMobile;

  public final TextView title;

  @Bindable
  public ProfileSecurityViewModel mSecurity;

  protected SecurityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView appList, MaterialButton btnExit, FrameLayout loading, TextView mobileBindTv,
      TextView mobileEditTv, TextView mobileText, TextView platform, View profileMobile,
      TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appList = appList;
    this.closeButton = btnExit;
    this.loading = loading;
    this.mobileBindTv = mobileBindTv;
    this.mobileEditText = mobileEditTv;
    this.mobileText = mobileText;
    this.platform = platform;
    this.profileMobile = profileMobile;
    this.title = title;
  }

  public abstract void setSecurity(ProfileSecurityViewModel security);
}
