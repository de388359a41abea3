/*
 * Exposes the frame adjusting panel's views as typed final fields: an angle area with a rotate
 * button and an angle selector, and a scrollable row of aspect ratio radio buttons. It declares no
 * bindable variable, so the subclass only has to locate the views and pass them in.
 */
package com.bytedance.heycan.editor.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.bytedance.heycan.editor.view.AngleSelectView;
import com.google.android.material.button.MaterialButton;

@SuppressWarnings("unchecked")
public abstract class FragmentFrameAdjustingBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout angle;
  @NonNull
  public final AngleSelectView angleView;
  @NonNull
  public final FrameLayout panel;
  /**
   * The digits in the ratio field names follow the layout ids; for example, ratio169 receives the
   * view the implementation maps from ratio_16_9.
   */
  @NonNull
  public final RadioButton ratio11;
  @NonNull
  public final RadioButton ratio169;
  @NonNull
  public final RadioButton ratio34;
  @NonNull
  public final RadioButton ratio43;
  @NonNull
  public final RadioButton ratio916;
  @NonNull
  public final RadioButton ratioFree;
  @NonNull
  public final RadioButton ratioOrigin;
  @NonNull
  public final HorizontalScrollView ratioScroll;
  @NonNull
  public final MaterialButton rotate;
  /**
   * Arguments must come in field order, because each is assigned straight to the matching final
   * field.
   */
  protected FragmentFrameAdjustingBinding(Object _bindingComponent, View _root, int _localFieldCount
    , ConstraintLayout angle
    , AngleSelectView angleView
    , FrameLayout panel
    , RadioButton ratio11
    , RadioButton ratio169
    , RadioButton ratio34
    , RadioButton ratio43
    , RadioButton ratio916
    , RadioButton ratioFree
    , RadioButton ratioOrigin
    , HorizontalScrollView ratioScroll
    , MaterialButton rotate
    ) {
    super(_bindingComponent, _root, _localFieldCount);
    this.angle = angle;
    this.angleView = angleView;
    this.panel = panel;
    this.ratio11 = ratio11;
    this.ratio169 = ratio169;
    this.ratio34 = ratio34;
    this.ratio43 = ratio43;
    this.ratio916 = ratio916;
    this.ratioFree = ratioFree;
    this.ratioOrigin = ratioOrigin;
    this.ratioScroll = ratioScroll;
    this.rotate = rotate;
  }
}
