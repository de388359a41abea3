/*
 * Declares a layout binding with one LottieAnimationView, loadingView, and one bindable
 * FontAdapter, textInfo, which implementations receive through setTextInfo.
 */
package com.bytedance.heycan.editor.binding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.bytedance.heycan.editor.text.FontAdapter;

public abstract class LottieOverlayBinding extends ViewDataBinding {

    // Views
    public final LottieAnimationView loadingView;
    // Field Data Variables
    @Bindable
    public FontAdapter textInfo;

    /**
     * Only stores the resolved view; binding textInfo is left to subclasses.
     */
    protected LottieOverlayBinding(Object _bindingComponent, View _root, int _localFieldCount, LottieAnimationView loadingView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.loadingView = loadingView;
    }

    public abstract void setTextInfo(@Nullable FontAdapter textInfo);

}
