/*
 * Holds the typed views of activity_main and an optional MsgCenterViewModel. Setting the model
 * marks the binding dirty and requests a rebind. executeBindings then clears the flag, observes
 * the model's two LiveData values and sets the badge. A change in either LiveData reaches
 * onFieldChange, which marks the binding dirty again so the badge is recomputed. The dirty flag is
 * read and written under the binding's lock.
 */
package com.bytedance.heycan.homepage.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import com.bytedance.heycan.R;
import com.bytedance.heycan.homepage.MsgCenterViewModel;
import com.bytedance.heycan.homepage.NoScrollViewPager;

/**
 * Binding of activity_main: the home pages, the bottom tabs and the unread badge, which shows
 * while the view model has unread messages and lets the badge show.
 */
public class ActivityMainBinding extends ViewDataBinding {
    /**
     * Maps each view id to its slot in the array that mapBindings fills.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.home_container, 1);
        sViewsWithIds.put(R.id.radioGroup, 2);
        sViewsWithIds.put(R.id.tab_feed, 3);
        sViewsWithIds.put(R.id.tab_feed_upload, 4);
        sViewsWithIds.put(R.id.tab_my, 5);
        sViewsWithIds.put(R.id.unread_badge, 6);
    }

    public final NoScrollViewPager homeContainer;
    public final RadioGroup radioGroup;
    public final RadioButton tabFeed;
    public final RadioButton tabFeedUpload;
    public final RadioButton tabMy;
    public final View unreadBadge;

    @Nullable
    private MsgCenterViewModel mViewModel;
    private boolean dirty;

    public ActivityMainBinding(DataBindingComponent bindingComponent, View root) {
        // 7 is the size of that array; slots 1 to 6 hold the views listed above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, null, sViewsWithIds));
    }

    private ActivityMainBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 2 is the number of observed local fields, slots 0 and 1 in executeBindings.
        super(bindingComponent, root, 2);
        this.homeContainer = (NoScrollViewPager) bindings[1];
        this.radioGroup = (RadioGroup) bindings[2];
        this.tabFeed = (RadioButton) bindings[3];
        this.tabFeedUpload = (RadioButton) bindings[4];
        this.tabMy = (RadioButton) bindings[5];
        this.unreadBadge = (View) bindings[6];
        setRootTag(root);
        // Forces a first pass, so the badge gets its visibility even before a model is set.
        invalidateAll();
    }

    @Nullable
    public MsgCenterViewModel getViewModel() {
        return mViewModel;
    }

    public void setViewModel(@Nullable MsgCenterViewModel viewModel) {
        this.mViewModel = viewModel;
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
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
        // Only the viewModel variable is accepted; any other id returns false.
        if (variableId == com.bytedance.heycan.homepage.HomeDataBinderMapper.BR_VIEW_MODEL) {
            setViewModel((MsgCenterViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        synchronized (this) {
            dirty = true;
        }
        // Returning true asks the library to rebind after a LiveData change.
        return true;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Cleared before reading, so a change during the binding marks it dirty again.
            dirty = false;
        }
        LiveData<Boolean> hasUnread = mViewModel == null ? null : mViewModel.getHasUnread();
        LiveData<Boolean> notifyVisible = mViewModel == null ? null : mViewModel.getNotifyVisible();
        // A null model passes null, which drops the earlier observation.
        updateLiveDataRegistration(0, hasUnread);
        updateLiveDataRegistration(1, notifyVisible);
        // With hasUnread true and notifyVisible holding null, safeUnbox gives false and the badge
        // is GONE.
        boolean show = hasUnread != null && safeUnbox(hasUnread.getValue())
                && notifyVisible != null && safeUnbox(notifyVisible.getValue());
        unreadBadge.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
