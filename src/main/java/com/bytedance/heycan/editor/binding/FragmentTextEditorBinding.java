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

import com.bytedance.heycan.editor.text.TextEditViewModel;

/**
 * Views of fragment_text_editor that have ids, plus the binding of the included action bar layout.
 */
@SuppressWarnings("unchecked")
public abstract class FragmentTextEditorBinding extends ViewDataBinding {
  @Bindable public TextEditViewModel mViewModel;

  @NonNull
  public final ImageView btBack;
  @NonNull
  public final ConstraintLayout contentView;
  @NonNull
  public final ConstraintLayout panel;
  @NonNull
  public final EditText editText;
  @NonNull
  public final RecyclerView listFonts;
  /**
   * Unlike the view fields, this one is marked nullable, so callers must check it before use.
   */
  @Nullable
  public final ActionBarBinding layoutActionBar;
  protected FragmentTextEditorBinding(Object _bindingComponent, View _root, int _localFieldCount
    , ImageView btBack
    , ConstraintLayout contentView
    , ConstraintLayout panel
    , EditText editText
    , RecyclerView listFonts
    , ActionBarBinding layoutActionBar
    ) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btBack = btBack;
    this.contentView = contentView;
    this.panel = panel;
    this.editText = editText;
    this.listFonts = listFonts;
    this.layoutActionBar = layoutActionBar;
    // Registers the action bar binding as a child of this one, so its pending bindings run
    // together with this binding's.
    setContainedBinding(this.layoutActionBar);
  }
  public abstract void setViewModel(@Nullable TextEditViewModel viewModel);
}
