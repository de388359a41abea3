/*
 * Binds the image edit page's layout to a StickerEditViewModel and the screen's PublishViewModel,
 * and routes three clicks to the view model. Setting either variable, or a change in one of three
 * observed LiveData values, sets a bit in mDirtyFlags and requests a rebind. executeBindings then
 * takes and clears the bits and refreshes only the view whose inputs changed: the title for the
 * selected value, the delete button for enabled and the media count.
 */
package com.bytedance.heycan.publish.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import com.bytedance.heycan.R;
import com.bytedance.heycan.publish.PublishBr;
import com.bytedance.heycan.publish.PublishViewModel;
import com.bytedance.heycan.publish.data.Media;
import com.bytedance.heycan.publish.editor.StickerEditViewModel;

import java.util.ArrayList;

/**
 * Binds fragment_image_media_publish_edit: the edit button starts the editor, the hashtag view
 * opens the hashtag panel, the delete button (shown while adding and deleting is on and more than
 * one media is listed) removes the page's media, and the title text shows while the preview is
 * cut to its first 5 s.
 */
public class FragmentImageMediaPublishEditBinding extends PublishCoverBinding {

    /**
     * Maps view ids to slots of the array mapBindings fills: slots 1 to 6 go to the superclass
     * fields and slot 7 is the delete button.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.title_text, 1);
        sViewsWithIds.put(R.id.edit, 2);
        sViewsWithIds.put(R.id.editor_container, 3);
        sViewsWithIds.put(R.id.gif_loading_progress, 4);
        sViewsWithIds.put(R.id.guide_view, 5);
        sViewsWithIds.put(R.id.label_setting_view, 6);
        sViewsWithIds.put(R.id.delete_button, 7);
    }

    private final View deleteButton;

    public FragmentImageMediaPublishEditBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 8 is the array size: slot 0 for the root plus the seven ids above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, null, sViewsWithIds));
    }

    private FragmentImageMediaPublishEditBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Observed LiveData: 0 the view model's selected, 1 the medias, 2 enabled.
        super(bindingComponent, root, 3
            , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
            , (com.google.android.material.button.MaterialButton) bindings[2]
            , (com.bytedance.heycan.ui.view.RoundFrameLayout) bindings[3]
            , (android.widget.ProgressBar) bindings[4]
            , (com.bytedance.heycan.publish.view.GuidingView) bindings[5]
            , (com.bytedance.heycan.publish.label.ui.LabelSettingView) bindings[6]);
        ((View) bindings[0]).setTag(null);
        // Kept in this class because it is not among the views handed to the superclass
        // constructor.
        deleteButton = (View) bindings[7];
        // Each listener reads the view model at click time.
        button.setOnClickListener(v -> {
            if (mViewModel != null) {
                mViewModel.start();
            }
        });
        labelSettingView.setOnClickListener(v -> {
            if (mViewModel != null) {
                mViewModel.confirm();
            }
        });
        deleteButton.setOnClickListener(v -> {
            if (mViewModel != null) {
                mViewModel.click();
            }
        });
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x1f sets all five bits (0x1, 0x2 and 0x4 for LiveData slots 0 to 2, 0x8 for the
            // view model, 0x10 for the state), so the first pass runs both blocks of
            // executeBindings.
            mDirtyFlags = 0x1fL;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (PublishBr.VIEW_MODEL == variableId) {
            setViewModel((StickerEditViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable StickerEditViewModel viewModel) {
        this.mViewModel = viewModel;
        synchronized (this) {
            // Only the view model bit is set; it belongs to the title mask 0x9, not to the
            // delete-button mask.
            mDirtyFlags |= 0x8L;
        }
        super.requestRebind();
    }

    @Override
    public void setState(@Nullable PublishViewModel state) {
        this.mState = state;
        synchronized (this) {
            // 0x10 is part of mask 0x16, so a new state re-reads medias and enabled.
            mDirtyFlags |= 0x10L;
        }
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        if (fieldId != PublishBr.ALL_PROPERTIES) {
            return false;
        }
        synchronized (this) {
            // Slot 0, 1 or 2 becomes bit 0x1, 0x2 or 0x4; a new enabled value (slot 2) sets 0x4
            // and reruns only the delete-button block.
            mDirtyFlags |= 1L << localFieldId;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Clearing under the lock means a change arriving during this pass sets fresh bits for
            // a later pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        StickerEditViewModel viewModel = mViewModel;
        PublishViewModel publishViewModel = mState;
        if ((dirtyFlags & 0x9L) != 0) {
            MutableLiveData<Boolean> selected = viewModel != null ? viewModel.getSelected() : null;
            // Points slot 0 at the current selected LiveData so its later changes arrive as slot
            // 0; with no view model the slot gets null.
            updateLiveDataRegistration(0, selected);
            // safeUnbox turns null into false, so with no view model or no value yet the title is
            // hidden.
            boolean cut = safeUnbox(selected != null ? selected.getValue() : null);
            titleText.setVisibility(cut ? View.VISIBLE : View.GONE);
        }
        if ((dirtyFlags & 0x16L) != 0) {
            MutableLiveData<ArrayList<Media>> medias = publishViewModel != null ? publishViewModel.getMedias() : null;
            MutableLiveData<Boolean> enabled = publishViewModel != null ? publishViewModel.getEnabled() : null;
            updateLiveDataRegistration(1, medias);
            updateLiveDataRegistration(2, enabled);
            ArrayList<Media> list = medias != null ? medias.getValue() : null;
            // Enabled true with two medias shows the button; one media, a null list, or enabled
            // false or unset hides it.
            boolean deletable = safeUnbox(enabled != null ? enabled.getValue() : null)
                && list != null && list.size() > 1;
            deleteButton.setVisibility(deletable ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The all-ones start is replaced by invalidateAll, since the constructor body runs after this
     * initializer.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;
}
