/*
 * Base binding for the audio selector screen. It holds final references to thirteen views plus the
 * bindable mViewModel, and leaves setViewModel abstract. ActivityAudioSelectorBindingImpl passes
 * the views to the protected constructor, which gives the local-field count to ViewDataBinding and
 * then stores each reference once. The subclass drives the visibility, text, color and clicks of
 * several of these views.
 */
package com.bytedance.heycan.mediaselector.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.heycan.mediaselector.audio.AudioSelectorViewModel;
import com.google.android.material.button.MaterialButton;

public abstract class ActivityAudioSelectorBinding extends ViewDataBinding {
  /**
   * The subclass reads this on every rebind and click. While it is null, the bound views show
   * their empty-list state and clicks do nothing.
   */
  @Bindable
  public AudioSelectorViewModel mViewModel;

  public final TextView audioListText;

  public final RecyclerView audioListView;

  public final MaterialButton btnAudioImport;

  public final LinearLayout btnDelete;

  public final MaterialButton selectFileButton;

  public final MaterialButton selectVideoButton;

  public final MaterialButton delete;

  public final View div;

  public final FrameLayout headerLayout;

  public final MaterialButton ivClose;

  public final AppCompatImageView ivImportingProgress;

  public final AppCompatTextView textImporting;

  public final MaterialButton tvManage;

  /**
   * The field names follow the subclass's slot mapping, not the view ids. For example,
   * selectVideoButton comes from btn_select_video and div comes from divider. _localFieldCount is
   * 2 in ActivityAudioSelectorBindingImpl.
   */
  protected ActivityAudioSelectorBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView audioListText, RecyclerView audioListView,
      MaterialButton btnAudioImport, LinearLayout btnDelete, MaterialButton selectFileButton,
      MaterialButton selectVideoButton, MaterialButton delete, View div,
      FrameLayout headerLayout, MaterialButton ivClose, AppCompatImageView ivImportingProgress,
      AppCompatTextView textImporting, MaterialButton tvManage) {
    super(_bindingComponent, _root, _localFieldCount);
    this.audioListText = audioListText;
    this.audioListView = audioListView;
    this.btnAudioImport = btnAudioImport;
    this.btnDelete = btnDelete;
    this.selectFileButton = selectFileButton;
    this.selectVideoButton = selectVideoButton;
    this.delete = delete;
    this.div = div;
    this.headerLayout = headerLayout;
    this.ivClose = ivClose;
    this.ivImportingProgress = ivImportingProgress;
    this.textImporting = textImporting;
    this.tvManage = tvManage;
  }

  /**
   * ActivityAudioSelectorBindingImpl stores the model, raises dirty bit 0x4 and requests a rebind.
   */
  public abstract void setViewModel(AudioSelectorViewModel viewModel);
}
