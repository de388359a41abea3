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

/**
 * Typed view references for activity_audio_selector. The Impl fills them from its 14-slot bindings
 * array and implements setViewModel.
 */
public abstract class ActivityAudioSelectorBinding extends ViewDataBinding {
  @Bindable
  public AudioSelectorViewModel mViewModel;

  public final TextView audioListText;

  public final RecyclerView audioList;

  public final MaterialButton btnDelete;

  public final LinearLayout delete;

  public final MaterialButton btnSelectFile;

  public final MaterialButton btnSelectVideo;

  public final MaterialButton buttonDeleteAll;

  public final View div;

  public final FrameLayout headerLayout;

  public final MaterialButton ivClose;

  public final AppCompatImageView ivImportingProgress;

  public final AppCompatTextView noneAudio;

  public final MaterialButton confirmButton;

  /**
   * _localFieldCount is the number of observable slots the subclass registers; the Impl passes 2.
   */
  protected ActivityAudioSelectorBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView audioListText, RecyclerView audioList,
      MaterialButton btnDelete, LinearLayout delete, MaterialButton btnSelectFile,
      MaterialButton btnSelectVideo, MaterialButton buttonDeleteAll, View div,
      FrameLayout headerLayout, MaterialButton ivClose, AppCompatImageView ivImportingProgress,
      AppCompatTextView noneAudio, MaterialButton confirmButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.audioListText = audioListText;
    this.audioList = audioList;
    this.btnDelete = btnDelete;
    this.delete = delete;
    this.btnSelectFile = btnSelectFile;
    this.btnSelectVideo = btnSelectVideo;
    this.buttonDeleteAll = buttonDeleteAll;
    this.div = div;
    this.headerLayout = headerLayout;
    this.ivClose = ivClose;
    this.ivImportingProgress = ivImportingProgress;
    this.noneAudio = noneAudio;
    this.confirmButton = confirmButton;
  }

  /**
   * Implementations store the model, set dirty bit 0x4 and request a rebind.
   */
  public abstract void setViewModel(AudioSelectorViewModel viewModel);
}
