/*
 * Exposes the views of the media selector screen as public final fields, together with the
 * MediaSelectorViewModel they display: header, album name and arrow, media type tabs, classify
 * pager, selected list, overlay, bottom bar, and the album list and preview frames. A subclass
 * supplies the views through the constructor and implements setViewModel. In
 * MediaSelectorBindingImpl, setViewModel stores the model and marks the binding dirty so that the
 * views are rewritten on the next rebind.
 */
package com.bytedance.heycan.mediaselector.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bytedance.heycan.mediaselector.MediaSelectorViewModel;
import com.bytedance.heycan.ui.view.MaterialIconButton;
import com.google.android.material.button.MaterialButton;

public abstract class MediaSelectorBinding extends ViewDataBinding {

  @NonNull
  public final MaterialButton addButton;

  @NonNull
  public final FrameLayout albumListFrame;

  @NonNull
  public final ImageView arrowImage;

  @NonNull
  public final ConstraintLayout bottomBar;

  @NonNull
  public final ViewPager classifyViewPager;

  @NonNull
  public final MaterialIconButton close;

  @NonNull
  public final View divider;

  @NonNull
  public final FrameLayout headerLayout;

  @NonNull
  public final FrameLayout previewFrame;

  @NonNull
  public final RadioGroup tabGroup;

  @NonNull
  public final View overlayView;

  @NonNull
  public final RecyclerView selectedListView;

  @NonNull
  public final RadioButton photoTab;

  @NonNull
  public final RadioButton videoTab;

  @NonNull
  public final RadioButton gifTab;

  @NonNull
  public final TextView albumName;

  /**
   * Assigning this public field directly skips the dirty marking that setViewModel does in
   * MediaSelectorBindingImpl, so the views keep their old content until some other change
   * schedules a rebind.
   */
  @Bindable
  public MediaSelectorViewModel viewModel;

  /**
   * The first three arguments go to ViewDataBinding. _localFieldCount is the number of observed
   * LiveData slots, which is 4 when MediaSelectorBindingImpl calls this constructor.
   */
  protected MediaSelectorBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialButton addButton, FrameLayout albumListFrame, ImageView arrowImage,
      ConstraintLayout bottomBar, ViewPager classifyViewPager, MaterialIconButton close,
      View divider, FrameLayout headerLayout, FrameLayout previewFrame, RadioGroup tabGroup,
      View overlayView, RecyclerView selectedListView, RadioButton photoTab, RadioButton videoTab,
      RadioButton gifTab, TextView albumName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.addButton = addButton;
    this.albumListFrame = albumListFrame;
    this.arrowImage = arrowImage;
    this.bottomBar = bottomBar;
    this.classifyViewPager = classifyViewPager;
    this.close = close;
    this.divider = divider;
    this.headerLayout = headerLayout;
    this.previewFrame = previewFrame;
    this.tabGroup = tabGroup;
    this.overlayView = overlayView;
    this.selectedListView = selectedListView;
    this.photoTab = photoTab;
    this.videoTab = videoTab;
    this.gifTab = gifTab;
    this.albumName = albumName;
  }

  public abstract void setViewModel(@Nullable MediaSelectorViewModel viewModel);
}
