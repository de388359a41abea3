/*
 * Abstract binding base for a cover screen. It keeps final references to six views, supplied once
 * through the protected constructor, and two bindable variables: a StickerEditViewModel and a
 * PublishViewModel. A concrete subclass must implement setViewModel and setState to store those
 * variables and push them into the views. Callers reach the views through the public final fields.
 */
package com.bytedance.heycan.publish.databinding;

import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.bytedance.heycan.publish.PublishViewModel;
import com.bytedance.heycan.publish.editor.StickerEditViewModel;
import com.bytedance.heycan.publish.label.ui.LabelSettingView;
import com.bytedance.heycan.publish.view.GuidingView;
import com.bytedance.heycan.ui.view.RoundFrameLayout;
import com.google.android.material.button.MaterialButton;

public abstract class PublishCoverBinding extends ViewDataBinding {
    @Bindable
    public StickerEditViewModel mViewModel;

    @Bindable
    public PublishViewModel mState;

    /**
     * The views are stored exactly as passed, so a subclass must supply them in this parameter
     * order. _localFieldCount goes to ViewDataBinding, which uses it to size its table of observed
     * fields.
     */
    protected PublishCoverBinding(Object _bindingComponent, View _root, int _localFieldCount, AppCompatTextView titleText, MaterialButton button, RoundFrameLayout container, ProgressBar progressBar, GuidingView guideView, LabelSettingView labelSettingView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.titleText = titleText;
        this.button = button;
        this.container = container;
        this.progressBar = progressBar;
        this.guideView = guideView;
        this.labelSettingView = labelSettingView;
    }

    public abstract void setViewModel(StickerEditViewModel viewModel);

    public abstract void setState(PublishViewModel state);

    public final AppCompatTextView titleText;
    public final MaterialButton button;
    public final RoundFrameLayout container;
    public final ProgressBar progressBar;
    public final GuidingView guideView;
    public final LabelSettingView labelSettingView;
}
