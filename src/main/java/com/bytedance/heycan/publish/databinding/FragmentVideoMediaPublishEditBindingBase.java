/*
 * Declares the typed views and the two bindable variables that the video edit binding fills and
 * reads; the subclass decides how setItem and setState mark the binding dirty.
 */
package com.bytedance.heycan.publish.databinding;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.bytedance.heycan.publish.PublishViewModel;
import com.bytedance.heycan.publish.editor.VideoEditViewModel;

/**
 * Holds the fragment_video_media_publish_edit views the video page reads and its two variables:
 * item, the page's VideoEditViewModel, and state, the screen's PublishViewModel.
 */
public abstract class FragmentVideoMediaPublishEditBindingBase extends ViewDataBinding {
    @NonNull
    public final ViewGroup videoLayout;
    @NonNull
    public final ViewGroup editorContainer;
    @NonNull
    public final SeekBar seekBar;
    @NonNull
    public final ImageView coverImage;
    @NonNull
    public final ViewGroup cardLayout;
    @NonNull
    public final TextView currentDurationText;
    /**
     * Written by the subclass setter and read both when views are bound and when a click arrives;
     * it stays null until set.
     */
    @Bindable
    public VideoEditViewModel mItem;
    @Bindable
    public PublishViewModel mState;

    /**
     * _localFieldCount goes to ViewDataBinding as the number of observed field slots; the video
     * binding passes 4.
     */
    protected FragmentVideoMediaPublishEditBindingBase(Object _bindingComponent, View _root, int _localFieldCount
        , ViewGroup videoLayout, ViewGroup editorContainer, SeekBar seekBar, ImageView coverImage
        , ViewGroup cardLayout, TextView currentDurationText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.videoLayout = videoLayout;
        this.editorContainer = editorContainer;
        this.seekBar = seekBar;
        this.coverImage = coverImage;
        this.cardLayout = cardLayout;
        this.currentDurationText = currentDurationText;
    }

    /**
     * The implementation stores the item and sets its dirty bit, so the next binding pass reads
     * it.
     */
    public abstract void setItem(@Nullable VideoEditViewModel item);

    public abstract void setState(@Nullable PublishViewModel state);
}
