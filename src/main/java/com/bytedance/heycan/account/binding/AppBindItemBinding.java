/*
 * Abstract binding for an app-bind list row. It keeps final references to the row's two buttons,
 * its logo and two text views, and holds the current SecurityAccountItem in mItem. Subclasses pass
 * the views in through the constructor in declared order and implement setItem to store the item
 * and schedule a rebind.
 */
package com.bytedance.heycan.account.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.bytedance.heycan.account.setting.security.model.SecurityAccountItem;
import com.google.android.material.button.MaterialButton;

public abstract class AppBindItemBinding extends ViewDataBinding {
  public final MaterialButton btnAction;

  public final ImageView ivLogo;

  public final TextView tvTitle;

  public final TextView tvUserName;

  public final MaterialButton tvUserState;

  @Bindable
  public SecurityAccountItem mItem;

  protected AppBindItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialButton btnAction, ImageView ivLogo, TextView tvTitle, TextView tvUserName,
      MaterialButton tvUserState) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnAction = btnAction;
    this.ivLogo = ivLogo;
    this.tvTitle = tvTitle;
    this.tvUserName = tvUserName;
    this.tvUserState = tvUserState;
  }

  public abstract void setItem(SecurityAccountItem item);
}
