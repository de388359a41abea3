/*
 * Wraps the upload tab's inflated layout. The static table gives each view id a slot in the array
 * that mapBindings fills, and the constructor casts those slots into the public view fields. The
 * only variable is the view model. Setting it, or a change in its number LiveData, sets the dirty
 * flag and asks for a rebind. executeBindings clears the flag, observes the view model's LiveData
 * again and writes its value into numberText, so the text follows the view model without further
 * calls.
 */
package com.bytedance.heycan.homepage.binding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import com.bytedance.heycan.R;
import com.bytedance.heycan.homepage.PublishViewModel;
import com.bytedance.heycan.homepage.banner.view.BannerView;

/**
 * Binding of fragment_main_feed_upload: the banner, the sticker, video and audio entries, the
 * toolbar and publish list buttons, and the count of publishes in progress.
 */
public class FragmentMainFeedUploadBinding extends ViewDataBinding {
    /**
     * Slot numbers here must match the indexes the private constructor reads; slot 0 is left out
     * of the table and no field reads it.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.bannerView, 1);
        sViewsWithIds.put(R.id.stickerPublishLayout, 2);
        sViewsWithIds.put(R.id.stickerPublishItem, 3);
        sViewsWithIds.put(R.id.stickerPublishButton, 4);
        sViewsWithIds.put(R.id.videoPublishLayout, 5);
        sViewsWithIds.put(R.id.videoPublishItem, 6);
        sViewsWithIds.put(R.id.videoPublishButton, 7);
        sViewsWithIds.put(R.id.audioPublishLayout, 8);
        sViewsWithIds.put(R.id.audioPublishItem, 9);
        sViewsWithIds.put(R.id.audioPublishButton, 10);
        sViewsWithIds.put(R.id.toolbarButton, 11);
        sViewsWithIds.put(R.id.publishListButton, 12);
        sViewsWithIds.put(R.id.numberText, 13);
    }

    public final BannerView bannerView;
    public final ViewGroup stickerPublishLayout;
    public final View stickerPublishItem;
    public final View stickerPublishButton;
    public final ViewGroup videoPublishLayout;
    public final View videoPublishItem;
    public final View videoPublishButton;
    public final ViewGroup audioPublishLayout;
    public final View audioPublishItem;
    public final View audioPublishButton;
    public final View toolbarButton;
    public final View publishListButton;
    public final TextView numberText;

    @Nullable
    private PublishViewModel mViewModel;
    private boolean dirty;

    public FragmentMainFeedUploadBinding(DataBindingComponent bindingComponent, View root) {
        // 14 is one more than the highest slot, 13, so every mapped view fits in the array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, null, sViewsWithIds));
    }

    private FragmentMainFeedUploadBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 reserves one observed-field slot, the index 0 that executeBindings registers the
        // number LiveData under.
        super(bindingComponent, root, 1);
        this.bannerView = (BannerView) bindings[1];
        this.stickerPublishLayout = (ViewGroup) bindings[2];
        this.stickerPublishItem = (View) bindings[3];
        this.stickerPublishButton = (View) bindings[4];
        this.videoPublishLayout = (ViewGroup) bindings[5];
        this.videoPublishItem = (View) bindings[6];
        this.videoPublishButton = (View) bindings[7];
        this.audioPublishLayout = (ViewGroup) bindings[8];
        this.audioPublishItem = (View) bindings[9];
        this.audioPublishButton = (View) bindings[10];
        this.toolbarButton = (View) bindings[11];
        this.publishListButton = (View) bindings[12];
        this.numberText = (TextView) bindings[13];
        setRootTag(root);
        // Marks the binding dirty at once, so the first rebind writes numberText even before a
        // view model is set.
        invalidateAll();
    }

    @NonNull
    public static FragmentMainFeedUploadBinding inflate(@NonNull LayoutInflater inflater) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_main_feed_upload, null, false);
    }

    @Nullable
    public PublishViewModel getViewModel() {
        return mViewModel;
    }

    public void setViewModel(@Nullable PublishViewModel viewModel) {
        this.mViewModel = viewModel;
        // Each new view model forces a full rebind, so executeBindings registers slot 0 with the
        // new view model's LiveData.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // dirty is read and written only under this object's monitor, in invalidateAll,
        // hasPendingBindings, onFieldChange and executeBindings.
        synchronized (this) {
            dirty = true;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirty;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Any other variable id returns false, telling the caller this layout has no such
        // variable.
        if (variableId == com.bytedance.heycan.homepage.HomeDataBinderMapper.BR_VIEW_MODEL) {
            setViewModel((PublishViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        synchronized (this) {
            dirty = true;
        }
        // Returning true for every field id means any change of the observed LiveData leads to a
        // rebind.
        return true;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // The flag is cleared before the values are read, so a change that arrives during the
            // read sets it again instead of being lost.
            dirty = false;
        }
        LiveData<String> number = mViewModel == null ? null : mViewModel.getNumberText();
        updateLiveDataRegistration(0, number);
        // A null view model or a null LiveData value leaves the text empty.
        numberText.setText(number == null ? null : number.getValue());
    }
}
