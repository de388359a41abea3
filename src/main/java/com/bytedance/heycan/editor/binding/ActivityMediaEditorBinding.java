/*
 * Declares the typed view references and the bindable view model for the media editor screen
 * layout, and leaves the binding logic to a subclass. The constructor receives every view already
 * located by the subclass and stores it in a final field, so callers reach views as fields instead
 * of by id lookup. setViewModel is the entry point for supplying the EditorViewModel.
 */
package com.bytedance.heycan.editor.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.bytedance.heycan.editor.EditorViewModel;
import com.bytedance.heycan.homepage.NoScrollViewPager;
import com.bytedance.heycan.ui.view.TabIndicator;
import com.google.android.material.button.MaterialButton;

@SuppressWarnings("unchecked")
public abstract class ActivityMediaEditorBinding extends ViewDataBinding {
  /**
   * Holds the model last given to setViewModel and may be null. In that case the implementation's
   * binding pass reads no loading value, treats it as false and leaves the delete, edit and play
   * buttons enabled.
   */
  @Bindable public EditorViewModel mViewModel;

  @NonNull
  public final ConstraintLayout bottom;
  @NonNull
  public final MaterialButton close;
  @NonNull
  public final MaterialButton deleteButton;
  @NonNull
  public final MaterialButton durationClip;
  @NonNull
  public final MaterialButton done;
  @NonNull
  public final MaterialButton editButton;
  @NonNull
  public final NoScrollViewPager editFragment;
  @NonNull
  public final MaterialButton editorReset;
  @NonNull
  public final MaterialButton playButton;
  @NonNull
  public final MaterialButton frameAdjust;
  @NonNull
  public final FrameLayout holdPosition;
  @NonNull
  public final TabIndicator tabIndicator;
  @NonNull
  public final LinearLayout llBottom;
  @NonNull
  public final MaterialButton textEdit;
  @NonNull
  public final FrameLayout textureFragment;
  /**
   * _localFieldCount goes to ViewDataBinding as the number of observable slots the subclass may
   * register. The remaining arguments must be the views for each field, in this declared order.
   */
  protected ActivityMediaEditorBinding(Object _bindingComponent, View _root, int _localFieldCount
    , ConstraintLayout bottom
    , MaterialButton close
    , MaterialButton deleteButton
    , MaterialButton durationClip
    , MaterialButton done
    , MaterialButton editButton
    , NoScrollViewPager editFragment
    , MaterialButton editorReset
    , MaterialButton playButton
    , MaterialButton frameAdjust
    , FrameLayout holdPosition
    , TabIndicator tabIndicator
    , LinearLayout llBottom
    , MaterialButton textEdit
    , FrameLayout textureFragment
    ) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bottom = bottom;
    this.close = close;
    this.deleteButton = deleteButton;
    this.durationClip = durationClip;
    this.done = done;
    this.editButton = editButton;
    this.editFragment = editFragment;
    this.editorReset = editorReset;
    this.playButton = playButton;
    this.frameAdjust = frameAdjust;
    this.holdPosition = holdPosition;
    this.tabIndicator = tabIndicator;
    this.llBottom = llBottom;
    this.textEdit = textEdit;
    this.textureFragment = textureFragment;
  }

  /**
   * The implementation stores the model, marks it dirty and requests a rebind.
   */
  public abstract void setViewModel(@Nullable EditorViewModel viewModel);
}
