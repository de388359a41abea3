/*
 * Base binding for the audio extract screen. It holds final references to ten views of the
 * inflated layout plus the bindable mViewModel, and leaves setViewModel abstract.
 * ActivityAudioExtractBindingImpl picks the views out of its bindings array and passes them to the
 * protected constructor. That constructor gives the local-field count to ViewDataBinding and then
 * stores each view reference once.
 */
package com.bytedance.heycan.mediaselector.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.heycan.mediaselector.audio.extract.AudioExtractViewModel;
import com.google.android.material.button.MaterialButton;

public abstract class ActivityAudioExtractBinding extends ViewDataBinding {
  /**
   * ActivityAudioExtractBindingImpl reads this once per rebind and again on each click; while it
   * is null, clicks do nothing.
   */
  @Bindable
  public AudioExtractViewModel mViewModel;

  public final FrameLayout albumListFrame;

  public final ImageView arrowImage;

  public final LinearLayout bottomBar;

  public final MaterialButton btnAudioImport;

  public final MaterialButton extractClose;

  public final View div;

  public final RecyclerView galleryList;

  public final FrameLayout headerLayout;

  public final FrameLayout previewFrame;

  public final TextView title;

  /**
   * _localFieldCount is the number of LiveData observers the subclass registers;
   * ActivityAudioExtractBindingImpl passes 2.
   */
  protected ActivityAudioExtractBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout albumListFrame, ImageView arrowImage, LinearLayout bottomBar,
      MaterialButton btnAudioImport, MaterialButton extractClose, View div,
      RecyclerView galleryList, FrameLayout headerLayout, FrameLayout previewFrame, TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.albumListFrame = albumListFrame;
    this.arrowImage = arrowImage;
    this.bottomBar = bottomBar;
    this.btnAudioImport = btnAudioImport;
    this.extractClose = extractClose;
    this.div = div;
    this.galleryList = galleryList;
    this.headerLayout = headerLayout;
    this.previewFrame = previewFrame;
    this.title = title;
  }

  /**
   * ActivityAudioExtractBindingImpl stores the model, raises dirty bit 0x4 and requests a rebind.
   */
  public abstract void setViewModel(AudioExtractViewModel viewModel);
}
