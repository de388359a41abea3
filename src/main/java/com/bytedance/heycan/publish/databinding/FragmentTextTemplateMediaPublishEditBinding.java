/*
 * Binds the text template edit page's layout, where only the media item set through setMediaItem
 * drives a view: a TextTemplate's thumbnail is loaded into the cover with Glide. The view model
 * and state setters just store their values, and no LiveData is observed, so nothing else triggers
 * a rebind.
 */
package com.bytedance.heycan.publish.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bytedance.heycan.R;
import com.bytedance.heycan.publish.PublishBr;
import com.bytedance.heycan.publish.PublishViewModel;
import com.bytedance.heycan.publish.data.Media;
import com.bytedance.heycan.publish.data.TextTemplate;
import com.bytedance.heycan.publish.editor.TextTemplateEditViewModel;

/**
 * Binds fragment_text_template_media_publish_edit: the cover shows the bound text template's
 * thumbnail.
 */
public class FragmentTextTemplateMediaPublishEditBinding extends UploadItemBinding {

    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.cover_image, 1);
        sViewsWithIds.put(R.id.progressBar, 2);
        sViewsWithIds.put(R.id.label_setting_view, 3);
    }

    @Nullable
    private Media mMedia;

    public FragmentTextTemplateMediaPublishEditBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 4 covers slot 0 for the root and the three ids mapped above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }

    private FragmentTextTemplateMediaPublishEditBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.bytedance.heycan.ui.view.RoundImageView) bindings[1]
            , (android.widget.ProgressBar) bindings[2]
            , (com.bytedance.heycan.publish.label.ui.LabelSettingView) bindings[3]);
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x4 is the full-rebind bit and part of the 0x5 mask, so the first pass runs the
            // cover block.
            mDirtyFlags = 0x4L;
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
            setViewModel((TextTemplateEditViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable TextTemplateEditViewModel viewModel) {
        // Unlike setMediaItem this sets no bit and requests no rebind; executeBindings does not
        // read the view model.
        this.mViewModel = viewModel;
    }

    @Override
    public void setState(@Nullable PublishViewModel state) {
        this.mState = state;
    }

    public void setMediaItem(@Nullable Media media) {
        this.mMedia = media;
        synchronized (this) {
            // Bit 0x1 marks the media; together with 0x4 it forms the 0x5 mask that gates the
            // cover load.
            mDirtyFlags |= 0x1L;
        }
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The binding was built with zero observed fields, so there is no change to accept.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // A null media or any other Media subtype skips the load and leaves the cover as it was.
        if ((dirtyFlags & 0x5L) != 0 && mMedia instanceof TextTemplate) {
            String thumbPath = ((TextTemplate) mMedia).getThumbPath();
            // An empty path loads nothing, so a template without a thumbnail keeps the previous
            // image.
            if (!thumbPath.isEmpty()) {
                Glide.with(coverImage).load(thumbPath).into(coverImage);
            }
        }
    }

    private long mDirtyFlags = 0xffffffffffffffffL;
}
