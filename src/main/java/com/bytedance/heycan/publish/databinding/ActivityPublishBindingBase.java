/*
 * Declares the views and the bindable PublishViewModel shared by the publish screen's binding. The
 * constructor stores each view passed in by the implementing class, and setViewModel is left
 * abstract so that class controls how a new view model triggers a rebind.
 */
package com.bytedance.heycan.publish.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.bytedance.heycan.publish.PublishViewModel;
import com.bytedance.heycan.publish.upload.PublishUploadStatusView;
import com.bytedance.heycan.publish.view.ListenableCheckBox;

public abstract class ActivityPublishBindingBase extends ViewDataBinding {
    @NonNull
    public final ListenableCheckBox checkBox;
    @NonNull
    public final ImageView blurView1;
    @NonNull
    public final ImageView blurView2;
    @NonNull
    public final ImageView blurView3;
    @NonNull
    public final FrameLayout frameLayout;
    @NonNull
    public final FrameLayout labelSettingFragment;
    @NonNull
    public final PublishUploadStatusView statusView;
    @NonNull
    public final TextView titleView;
    @NonNull
    public final ViewPager2 viewPager;
    /**
     * Written by setViewModel in the implementing class, which also sets a dirty bit and requests
     * a rebind; assigning the field directly does neither.
     */
    @Bindable
    public PublishViewModel mViewModel;

    /**
     * _localFieldCount is the number of LiveData slots the implementing class will register; each
     * view argument must already be cast from the mapped bindings.
     */
    protected ActivityPublishBindingBase(Object _bindingComponent, View _root, int _localFieldCount
        , ListenableCheckBox checkBox, ImageView blurView1, ImageView blurView2, ImageView blurView3
        , FrameLayout frameLayout, FrameLayout labelSettingFragment, PublishUploadStatusView statusView
        , TextView titleView, ViewPager2 viewPager) {
        super(_bindingComponent, _root, _localFieldCount);
        this.checkBox = checkBox;
        this.blurView1 = blurView1;
        this.blurView2 = blurView2;
        this.blurView3 = blurView3;
        this.frameLayout = frameLayout;
        this.labelSettingFragment = labelSettingFragment;
        this.statusView = statusView;
        this.titleView = titleView;
        this.viewPager = viewPager;
    }
    public abstract void setViewModel(@Nullable PublishViewModel viewModel);
}
