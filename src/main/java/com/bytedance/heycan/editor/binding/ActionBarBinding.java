/*
 * Declares the views and the model input of the action bar layout: one ImageView, four
 * MaterialButtons and a LinearLayout as final fields, plus a bindable TextEditorViewModel that
 * subclasses receive through setState and use to drive those views.
 */
package com.bytedance.heycan.editor.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.bytedance.heycan.editor.text.TextEditorViewModel;
import com.google.android.material.button.MaterialButton;

public abstract class ActionBarBinding extends ViewDataBinding {

    // Views
    public final ImageView playPauseButton;
    public final MaterialButton copyButton;
    public final MaterialButton deleteButton;
    public final MaterialButton editButton;
    public final LinearLayout radioGroup;
    public final MaterialButton newButton;
    // Field Data Variables
    @Bindable
    public TextEditorViewModel state;

    /**
     * Only stores views that are already resolved, in this fixed parameter order; the local field
     * count tells the base class how many observable fields to track.
     */
    protected ActionBarBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView playPauseButton, MaterialButton copyButton, MaterialButton deleteButton, MaterialButton editButton, LinearLayout radioGroup, MaterialButton newButton) {
        super(_bindingComponent, _root, _localFieldCount);
        this.playPauseButton = playPauseButton;
        this.copyButton = copyButton;
        this.deleteButton = deleteButton;
        this.editButton = editButton;
        this.radioGroup = radioGroup;
        this.newButton = newButton;
    }

    public abstract void setState(@Nullable TextEditorViewModel state);

}
