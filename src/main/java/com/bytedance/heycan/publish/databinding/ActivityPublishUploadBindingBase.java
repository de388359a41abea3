/*
 * Declares the views and the bindable PublishUploadViewModel for the publish upload screen: a
 * submit button, a tab row of three radio buttons with an indicator, a clip-animated container, a
 * title and a ViewPager. The constructor stores each view passed in by the implementing class, and
 * setUploadViewModel is left abstract so that class decides how a new view model marks dirty bits
 * and triggers a rebind.
 */
package com.bytedance.heycan.publish.databinding;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.bytedance.heycan.publish.upload.PublishUploadViewModel;
import com.bytedance.heycan.publish.view.ClipAnimationConstraintLayout;
import com.bytedance.heycan.ui.view.TabIndicator;
import com.google.android.material.button.MaterialButton;

public abstract class ActivityPublishUploadBindingBase extends ViewDataBinding {
    @NonNull
    public final MaterialButton submitButton;
    @NonNull
    public final View divider;
    @NonNull
    public final TabIndicator tabIndicator;
    @NonNull
    public final ClipAnimationConstraintLayout clipContainer;
    @NonNull
    public final ConstraintLayout contentLayout;
    @NonNull
    public final RadioButton firstTab;
    @NonNull
    public final RadioGroup tabGroup;
    @NonNull
    public final RadioButton secondTab;
    @NonNull
    public final RadioButton thirdTab;
    @NonNull
    public final TextView titleView;
    @NonNull
    public final ViewPager viewPager;
    /**
     * Meant to be written through setUploadViewModel; assigning the field directly does not
     * request a rebind.
     */
    @Bindable
    public PublishUploadViewModel mUploadViewModel;

    /**
     * _localFieldCount is the number of observable slots the implementing class registers; each
     * view argument must already be cast to its declared type from the mapped bindings.
     */
    protected ActivityPublishUploadBindingBase(Object _bindingComponent, View _root, int _localFieldCount
        , MaterialButton submitButton, View divider, TabIndicator tabIndicator
        , ClipAnimationConstraintLayout clipContainer, ConstraintLayout contentLayout, RadioButton firstTab
        , RadioGroup tabGroup, RadioButton secondTab, RadioButton thirdTab, TextView titleView
        , ViewPager viewPager) {
        super(_bindingComponent, _root, _localFieldCount);
        this.submitButton = submitButton;
        this.divider = divider;
        this.tabIndicator = tabIndicator;
        this.clipContainer = clipContainer;
        this.contentLayout = contentLayout;
        this.firstTab = firstTab;
        this.tabGroup = tabGroup;
        this.secondTab = secondTab;
        this.thirdTab = thirdTab;
        this.titleView = titleView;
        this.viewPager = viewPager;
    }
    /**
     * Implementations store the view model, may receive null, and must request a rebind so the
     * views reflect it.
     */
    public abstract void setUploadViewModel(@Nullable PublishUploadViewModel uploadViewModel);
}
