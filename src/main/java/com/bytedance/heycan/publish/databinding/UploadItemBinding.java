/*
 * Abstract binding base for an upload item row. It holds the cover image, progress bar and label
 * setting view, plus bindable TextTemplateEditViewModel and PublishViewModel fields that a
 * subclass must set through setViewModel and setState.
 */
package com.bytedance.heycan.publish.databinding;

import android.view.View;
import android.widget.ProgressBar;

import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.bytedance.heycan.publish.PublishViewModel;
import com.bytedance.heycan.publish.editor.TextTemplateEditViewModel;
import com.bytedance.heycan.publish.label.ui.LabelSettingView;
import com.bytedance.heycan.ui.view.RoundImageView;

public abstract class UploadItemBinding extends ViewDataBinding {
    @Bindable
    public TextTemplateEditViewModel mViewModel;

    @Bindable
    public PublishViewModel mState;

    /**
     * The three views are stored as passed. _localFieldCount goes to ViewDataBinding to size its
     * observed-field table.
     */
    protected UploadItemBinding(Object _bindingComponent, View _root, int _localFieldCount, RoundImageView coverImage, ProgressBar progressBar, LabelSettingView labelSettingView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.coverImage = coverImage;
        this.progressBar = progressBar;
        this.labelSettingView = labelSettingView;
    }

    public abstract void setViewModel(TextTemplateEditViewModel viewModel);

    public abstract void setState(PublishViewModel state);

    public final RoundImageView coverImage;
    public final ProgressBar progressBar;
    public final LabelSettingView labelSettingView;
}
