/*
 * Abstract binding base for a tag-editing layout. It holds final references to twelve views:
 * cancel and complete buttons, an EditText with its count label, four RecyclerViews, a
 * LinearLayout section and three TextViews. It also has one bindable MediaEditViewModel field.
 * Callers work with the views directly through these fields.
 */
package com.bytedance.heycan.publish.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.heycan.publish.editor.MediaEditViewModel;
import com.google.android.material.button.MaterialButton;

public abstract class TagEditBinding extends ViewDataBinding {
    @Bindable
    public MediaEditViewModel mViewModel;

    /**
     * The parameter order differs from the field order; for example, rvRecommend comes before
     * rvSelected. Callers must therefore pass views in parameter order. tvTitile is stored as
     * titleText.
     */
    protected TagEditBinding(Object _bindingComponent, View _root, int _localFieldCount, MaterialButton cancelButton, MaterialButton completeButton, EditText edittext, TextView edittextCount, RecyclerView rvRecommend, RecyclerView rvSelected, RecyclerView rvThink, RecyclerView rvUsed, LinearLayout sectionRecommend, TextView titleRecommend, TextView titleUsed, TextView tvTitile) {
        super(_bindingComponent, _root, _localFieldCount);
        this.cancelButton = cancelButton;
        this.completeButton = completeButton;
        this.editText = edittext;
        this.editCountText = edittextCount;
        this.selectedRecycler = rvSelected;
        this.recommendRecycler = rvRecommend;
        this.thinkRecycler = rvThink;
        this.usedRecycler = rvUsed;
        this.recommendSection = sectionRecommend;
        this.recommendTitle = titleRecommend;
        this.usedTitle = titleUsed;
        this.titleText = tvTitile;
    }

    public final MaterialButton cancelButton;
    public final MaterialButton completeButton;
    public final EditText editText;
    public final TextView editCountText;
    public final RecyclerView selectedRecycler;
    public final RecyclerView recommendRecycler;
    public final RecyclerView thinkRecycler;
    public final RecyclerView usedRecycler;
    public final LinearLayout recommendSection;
    public final TextView recommendTitle;
    public final TextView usedTitle;
    public final TextView titleText;
}
