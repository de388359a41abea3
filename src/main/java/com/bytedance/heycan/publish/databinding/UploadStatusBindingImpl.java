/*
 * Binds a PublishUploadViewModel to the upload status screen. Three LiveData values (expanded
 * state, checked state and upload status) drive the refresh and manage buttons, the submit
 * button's enabled state, the progress bar, the status icon, the tip text and the content
 * background colour. Setters and LiveData change callbacks only set bits in mDirtyFlags and
 * request a rebind. executeBindings later snapshots and clears those bits, re-reads and
 * re-registers the LiveData, and pushes only the affected view properties. The three click
 * listeners route by source id through onClick back to the view model.
 */
package com.bytedance.heycan.publish.databinding;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.Converters;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;
import androidx.lifecycle.MutableLiveData;

import com.bytedance.heycan.R;
import com.bytedance.heycan.publish.PublishBr;
import com.bytedance.heycan.publish.binding.listener.OnClickCallback;
import com.bytedance.heycan.publish.upload.PublishUploadViewModel;

/**
 * Implements OnClickCallback.Listener so that each OnClickCallback built in the constructor
 * forwards its source id to onClick.
 */
public class UploadStatusBindingImpl extends ActivityPublishUploadBindingBase implements OnClickCallback.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Maps the ids of views without binding expressions to slots 8–15 of the bindings array.
        // Slots 0–7 hold the bound views whose tags the constructor clears.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.title_text, 8);
        sViewsWithIds.put(R.id.tabGroup, 9);
        sViewsWithIds.put(R.id.tab_sticker, 10);
        sViewsWithIds.put(R.id.tab_video, 11);
        sViewsWithIds.put(R.id.tab_audio, 12);
        sViewsWithIds.put(R.id.indicator, 13);
        sViewsWithIds.put(R.id.viewPager, 14);
        sViewsWithIds.put(R.id.delete_button_div, 15);
    }

    // views
    @NonNull
    private final com.google.android.material.button.MaterialButton mboundView1;
    @NonNull
    private final com.google.android.material.button.MaterialButton mboundView2;
    @NonNull
    private final android.widget.ProgressBar mboundView4;
    @NonNull
    private final android.widget.ImageView mboundView5;
    @NonNull
    private final android.widget.TextView mboundView6;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    @Nullable
    private final android.view.View.OnClickListener mCallback2;
    @Nullable
    private final android.view.View.OnClickListener mCallback3;

    public UploadStatusBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 16 is the total slot count, covering indices 0–15 used by the private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }
    private UploadStatusBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 3 is the number of observed local fields. It matches registration ids 0–2 in
        // executeBindings and the cases in onFieldChange.
        super(bindingComponent, root, 3
            , (com.google.android.material.button.MaterialButton) bindings[7]
            , (android.view.View) bindings[15]
            , (com.bytedance.heycan.ui.view.TabIndicator) bindings[13]
            , (com.bytedance.heycan.publish.view.ClipAnimationConstraintLayout) bindings[0]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[3]
            , (android.widget.RadioButton) bindings[10]
            , (android.widget.RadioGroup) bindings[9]
            , (android.widget.RadioButton) bindings[11]
            , (android.widget.RadioButton) bindings[12]
            , (android.widget.TextView) bindings[8]
            , (androidx.viewpager.widget.ViewPager) bindings[14]
            );
        // Each bound view's binding tag is cleared once the view is captured; the root then
        // receives the binding's own tag through setRootTag.
        this.submitButton.setTag(null);
        this.mboundView1 = (com.google.android.material.button.MaterialButton) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (com.google.android.material.button.MaterialButton) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView4 = (android.widget.ProgressBar) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (android.widget.ImageView) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (android.widget.TextView) bindings[6];
        this.mboundView6.setTag(null);
        this.clipContainer.setTag(null);
        this.contentLayout.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new OnClickCallback(this, 1);
        mCallback2 = new OnClickCallback(this, 2);
        mCallback3 = new OnClickCallback(this, 3);
        // Schedules the first full bind so that listeners and initial view states get applied.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces any pending bits with just 0x10. Every mask tested in executeBindings
                // includes 0x10, so this forces every view update, including listener wiring,
                // which only 0x10 triggers.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True while any dirty bit is set and not yet consumed by executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Only the PublishBr.PUBLISH_VIEW_MODEL id is accepted; any other id leaves state
        // untouched and returns false.
        boolean variableSet = true;
        if (PublishBr.PUBLISH_VIEW_MODEL == variableId) {
            setUploadViewModel((PublishUploadViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setUploadViewModel(@Nullable PublishUploadViewModel uploadViewModel) {
        // Marks flag 0x8, which belongs to the expanded, enabled and status masks. A new view
        // model, or null, therefore makes all three LiveData be re-read and re-registered on the
        // next bind.
        this.mUploadViewModel = uploadViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(PublishBr.PUBLISH_VIEW_MODEL);
        // Only requests a rebind; the views update when executeBindings later runs.
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the registration id passed to updateLiveDataRegistration: 0 for
        // expanded, 1 for enabled, 2 for upload status. Returning true tells the base class a
        // rebind is needed.
        switch (localFieldId) {
            case 0 :
                return onExpandedChanged((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onEnabledChanged((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 2 :
                return onStatusChanged((androidx.lifecycle.MutableLiveData<java.lang.Integer>) object, fieldId);
        }
        return false;
    }
    private boolean onExpandedChanged(androidx.lifecycle.MutableLiveData<java.lang.Boolean> uploadViewModelExpanded, int fieldId) {
        // Only a whole-value change (ALL_PROPERTIES) marks bit 0x1; any other field id is ignored
        // and reported as no change.
        if (fieldId == PublishBr.ALL_PROPERTIES) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onEnabledChanged(androidx.lifecycle.MutableLiveData<java.lang.Boolean> uploadViewModelEnabled, int fieldId) {
        // Same rule as the expanded handler, marking bit 0x2.
        if (fieldId == PublishBr.ALL_PROPERTIES) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onStatusChanged(androidx.lifecycle.MutableLiveData<java.lang.Integer> uploadViewModelUploadStatus, int fieldId) {
        // Same rule as the expanded handler, marking bit 0x4.
        if (fieldId == PublishBr.ALL_PROPERTIES) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are copied and zeroed under the lock, so changes that arrive during this pass
        // set fresh bits for a later pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        PublishUploadViewModel uploadViewModel = mUploadViewModel;
        java.lang.String manageButtonText = null;
        int refreshButtonVisibility = 0;
        boolean enabledValue = false;
        int uploadStatusValue = 0;
        boolean isUploadSuccess = false;
        int statusIconVisibility = 0;
        Drawable statusIcon = null;
        int progressVisibility = 0;
        int statusBackgroundColor = 0;
        java.lang.String pendingStatusTips = null;
        java.lang.String statusTips = null;

        // 0x1f covers all five inputs. Each inner mask pairs one LiveData bit with the view-model
        // bit 0x8 and the full-refresh bit 0x10; for example, 0x19 = 0x1 | 0x8 | 0x10.
        if ((dirtyFlags & 0x1fL) != 0) {
            if ((dirtyFlags & 0x19L) != 0) {
                MutableLiveData<Boolean> expanded = null;
                if (uploadViewModel != null) {
                    // read uploadViewModel.expanded
                    expanded = uploadViewModel.getExpandedState();
                }
                // Re-registers observation under id 0 on the current LiveData, replacing any
                // earlier one. With no view model, the null value clears the registration.
                updateLiveDataRegistration(0, expanded);

                // A null LiveData or a null value unboxes to false. So with no view model the
                // manage button shows the manager label and the refresh button stays visible.
                boolean expandedValue = ViewDataBinding.safeUnbox(expanded != null ? expanded.getValue() : null);
                // When expanded, the manage button reads finish and the refresh button is hidden.
                // When collapsed, it reads manager and the refresh button is shown.
                if (expandedValue) {
                        dirtyFlags |= 0x100L;
                        dirtyFlags |= 0x1000L;
                }
                else {
                        dirtyFlags |= 0x80L;
                        dirtyFlags |= 0x800L;
                }
                // read expandedValue ? @string/finish : @string/manager
                manageButtonText = mboundView2.getResources().getString(expandedValue ? R.string.finish : R.string.manager);
                // read expandedValue ? View.GONE : View.VISIBLE
                refreshButtonVisibility = expandedValue ? View.GONE : View.VISIBLE;
            }
            if ((dirtyFlags & 0x1aL) != 0) {
                MutableLiveData<Boolean> enabled = null;
                if (uploadViewModel != null) {
                    // read uploadViewModel.enabled
                    enabled = uploadViewModel.getHasChecked();
                }
                updateLiveDataRegistration(1, enabled);

                // Drives submitButton's enabled state; a null value unboxes to false and disables
                // the button.
                enabledValue = ViewDataBinding.safeUnbox(enabled != null ? enabled.getValue() : null);
            }
            if ((dirtyFlags & 0x1cL) != 0) {
                MutableLiveData<Integer> uploadStatus = null;
                if (uploadViewModel != null) {
                    // read uploadViewModel.uploadStatus
                    uploadStatus = uploadViewModel.getUploadStatus();
                }
                updateLiveDataRegistration(2, uploadStatus);

                // A null status unboxes to 0, so a missing value is shown as uploading.
                uploadStatusValue = ViewDataBinding.safeUnbox(uploadStatus != null ? uploadStatus.getValue() : null);
                // 0: uploading, 1: failed, 2: succeeded
                boolean isUploading = uploadStatusValue == 0;
                isUploadSuccess = uploadStatusValue == 2;
                dirtyFlags |= !isUploading ? 0x400L : 0x200L;
                dirtyFlags |= isUploading ? 0x400000L : 0x200000L;
                // Success sets 0x40, 0x4000 and 0x100000; any other status sets 0x20, 0x2000 and
                // 0x80000. The next block tests 0x20 and 0x80000 to choose between the failed and
                // the uploading colour and tip.
                if (isUploadSuccess) {
                        dirtyFlags |= 0x40L | 0x4000L | 0x100000L;
                } else {
                        dirtyFlags |= 0x20L | 0x2000L | 0x80000L;
                }
                // The icon shows for both finished states and the progress bar only while
                // uploading; for example, status 1 gives icon VISIBLE and progress GONE.
                statusIconVisibility = !isUploading ? View.VISIBLE : View.GONE;
                progressVisibility = isUploading ? View.VISIBLE : View.GONE;
                // Any status other than 2 selects the failed drawable, including 0, where the icon
                // is hidden anyway.
                statusIcon = getDrawableFromResource(mboundView5,
                        isUploadSuccess ? R.drawable.ic_upload_success : R.drawable.ic_upload_failed);
            }
        }
        // Runs only when a non-success status was freshly read above, so uploadStatusValue holds
        // the real status here. Trace for status 1: isUploadFailed is true, giving the
        // upload_failed colour and upload_failed_tips. Status 0 gives the uploading colour and
        // uploading_tips.
        if ((dirtyFlags & 0x80020L) != 0) {
            boolean isUploadFailed = uploadStatusValue == 1;
            if ((dirtyFlags & 0x20L) != 0) {
                dirtyFlags |= isUploadFailed ? 0x10000L : 0x8000L;
            }
            if ((dirtyFlags & 0x80000L) != 0) {
                dirtyFlags |= isUploadFailed ? 0x40000L : 0x20000L;
            }
            if ((dirtyFlags & 0x20L) != 0) {
                statusBackgroundColor = getColorFromResource(contentLayout,
                        isUploadFailed ? R.color.upload_failed : R.color.uploading);
            }
            if ((dirtyFlags & 0x80000L) != 0) {
                pendingStatusTips = mboundView6.getResources().getString(
                        isUploadFailed ? R.string.upload_failed_tips : R.string.uploading_tips);
            }
        }
        // The status views are pushed only when the status, the view model or a full refresh is
        // pending.
        long uploadStatusDirty = dirtyFlags & 0x1cL;
        if (uploadStatusDirty != 0) {
            // On success the colour becomes upload_success and the tip upload_success_tips.
            // Otherwise the colour and tip picked in the failed/uploading block stay.
            if (isUploadSuccess) {
                statusBackgroundColor = getColorFromResource(contentLayout, R.color.upload_success);
            }
            statusTips = isUploadSuccess
                    ? mboundView6.getResources().getString(R.string.upload_success_tips)
                    : pendingStatusTips;
        } else {
            // When the status is not pending, the colour is not applied below, so this zero never
            // reaches the view.
            statusBackgroundColor = 0;
        }

        // The enabled state follows the checked-state LiveData whenever it, the view model or a
        // full refresh is pending.
        if ((dirtyFlags & 0x1aL) != 0) {
            this.submitButton.setEnabled(enabledValue);
        }
        // Listeners are attached only on a full refresh (0x10), which the constructor's
        // invalidateAll ensures for the first bind.
        if ((dirtyFlags & 0x10L) != 0) {
            this.submitButton.setOnClickListener(mCallback3);
            this.mboundView1.setOnClickListener(mCallback1);
            this.mboundView2.setOnClickListener(mCallback2);
        }
        // The refresh visibility and manage label update together, since both derive from the
        // expanded value.
        if ((dirtyFlags & 0x19L) != 0) {
            this.mboundView1.setVisibility(refreshButtonVisibility);
            TextViewBindingAdapter.setText(this.mboundView2, manageButtonText);
        }
        if (uploadStatusDirty != 0) {
            this.mboundView4.setVisibility(progressVisibility);
            ImageViewBindingAdapter.setImageDrawable(this.mboundView5, statusIcon);
            this.mboundView5.setVisibility(statusIconVisibility);
            TextViewBindingAdapter.setText(this.mboundView6, statusTips);
            // The resolved colour is turned into a drawable by Converters before it becomes the
            // content layout's background.
            ViewBindingAdapter.setBackground(this.contentLayout, Converters.convertColorToDrawable(statusBackgroundColor));
        }
    }
    // callback impls
    @Override
    public final void onClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        PublishUploadViewModel uploadViewModel = mUploadViewModel;
        // uploadViewModel != null
        boolean uploadViewModelJavaLangObjectNull = false;



        // Clicks are dropped while no view model is set.
        uploadViewModelJavaLangObjectNull = (uploadViewModel) != (null);
        if (uploadViewModelJavaLangObjectNull) {
            // Unknown source ids fall through with no action.
            switch(sourceId) {
                case 1: {
                    uploadViewModel.refresh();
                    break;
                }
                case 2: {
                    uploadViewModel.toggleExpanded();
                    break;
                }
                case 3: {
                    uploadViewModel.notifyFinished();
                    break;
                }
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): uploadViewModel.expanded
        flag 1 (0x2L): uploadViewModel.enabled
        flag 2 (0x4L): uploadViewModel.uploadStatus
        flag 3 (0x8L): uploadViewModel
        flag 4 (0x10L): null
    flag mapping end*/
}
