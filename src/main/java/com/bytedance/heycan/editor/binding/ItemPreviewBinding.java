/*
 * Declares the views and inputs of a preview item layout: two RoundImageViews, a
 * SquareConstraintLayout and a LottieAnimationView, plus a bindable EditorItem and a selected flag
 * that implementations receive through setItem and setSelected.
 */
package com.bytedance.heycan.editor.binding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.bytedance.heycan.editor.effect.EditorItem;
import com.bytedance.heycan.ui.view.RoundImageView;
import com.bytedance.heycan.ui.view.layout.SquareConstraintLayout;

public abstract class ItemPreviewBinding extends ViewDataBinding {

    // Views
    public final RoundImageView coverImage;
    public final SquareConstraintLayout container;
    public final RoundImageView thumbnailImage;
    public final LottieAnimationView animationView;
    // Field Data Variables
    @Bindable
    public EditorItem item;
    @Bindable
    public Boolean selected;

    /**
     * The parameter order puts animationView before thumbnailImage, unlike the field order, and
     * callers must follow this constructor order.
     */
    protected ItemPreviewBinding(Object _bindingComponent, View _root, int _localFieldCount, RoundImageView coverImage, SquareConstraintLayout container, LottieAnimationView animationView, RoundImageView thumbnailImage) {
        super(_bindingComponent, _root, _localFieldCount);
        this.coverImage = coverImage;
        this.container = container;
        this.animationView = animationView;
        this.thumbnailImage = thumbnailImage;
    }

    public abstract void setItem(@Nullable EditorItem item);

    /**
     * selected is a boxed Boolean, so implementations can receive null as well as true or false.
     */
    public abstract void setSelected(@Nullable Boolean selected);

}
