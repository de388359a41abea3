/*
 * Declares the typed views of the text editor fragment, an included action bar binding and a
 * bindable TextEditorViewModel field named state. The constructor stores the views and the
 * included binding, then registers that binding as contained in this one. The setViewModel setter
 * is left to a subclass.
 */
package com.bytedance.heycan.editor.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.heycan.editor.text.TextEditorViewModel;

@SuppressWarnings("unchecked")
public abstract class FragmentTextEditorBinding extends ViewDataBinding {
  /**
   * Named state rather than mViewModel, matching the "state" entry in the mapper's variable name
   * table.
   */
  @Bindable public TextEditorViewModel state;
  @NonNull
  public final ImageView confirmButton;
  @NonNull
  public final ConstraintLayout editArea;
  @NonNull
  public final ConstraintLayout editView;
  @NonNull
  public final EditText editor;
  @NonNull
  public final RecyclerView fontList;
  @Nullable
  public final ActionBarBinding actionBar;

  protected FragmentTextEditorBinding(Object _bindingComponent, View _root, int _localFieldCount
    , ImageView confirmButton
    , ConstraintLayout editArea
    , ConstraintLayout editView
    , EditText editor
    , RecyclerView fontList
    , ActionBarBinding actionBar
    ) {
    super(_bindingComponent, _root, _localFieldCount);
    this.confirmButton = confirmButton;
    this.editArea = editArea;
    this.editView = editView;
    this.editor = editor;
    this.fontList = fontList;
    this.actionBar = actionBar;
    // Runs after the field is assigned, so the stored included binding is the one linked to this
    // binding as its container.
    setContainedBinding(this.actionBar);
  }

  public abstract void setViewModel(@Nullable TextEditorViewModel viewModel);
}
