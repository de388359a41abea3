/*
 * Binds the publish screen's views to a PublishViewModel. setViewModel and the three observed
 * LiveData values (selection, agreed, bottomVisible) set dirty bits and request a rebind;
 * executeBindings then takes the bits under the lock and re-reads only the values whose masks
 * match. The title shows a count built from the selection and is shown or made invisible by
 * bottomVisible, while the check box is bound both ways to agreed. The three buttons send clicks
 * through OnClickCallback ids 1 to 3 to onClick, which calls clear, pick media or publish on the
 * current view model.
 */
package com.bytedance.heycan.publish.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.bytedance.heycan.R;
import com.bytedance.heycan.publish.PublishBr;

/**
 * Dirty bits are 0x1 selection, 0x2 agreed, 0x4 bottomVisible, 0x8 view model
 * replaced and 0x10 full rebind.
 */
public class ActivityPublishBindingImpl extends ActivityPublishBindingBase implements com.bytedance.heycan.publish.binding.listener.OnClickCallback.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Slots 6 to 12 are found by view id; slots 0 to 5 are the layout's tagged views.
        sViewsWithIds.put(R.id.status_view, 6);
        sViewsWithIds.put(R.id.frameLayout, 7);
        sViewsWithIds.put(R.id.blur_view1, 8);
        sViewsWithIds.put(R.id.blur_view2, 9);
        sViewsWithIds.put(R.id.blur_view3, 10);
        sViewsWithIds.put(R.id.viewPager, 11);
        sViewsWithIds.put(R.id.label_setting_fragment, 12);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    @NonNull
    private final com.google.android.material.button.MaterialButton mboundView2;
    @NonNull
    private final com.google.android.material.button.MaterialButton mboundView3;
    @NonNull
    private final com.google.android.material.button.MaterialButton mboundView5;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback3;
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    @Nullable
    private final android.view.View.OnClickListener mCallback2;
    // Inverse Binding Event Handlers
    private androidx.databinding.InverseBindingListener checkBoxCheckedAttrChanged = new androidx.databinding.InverseBindingListener() {
        // Runs when the check box changes, writing the new state into agreed, which triggers
        // onChangeViewModelAgreed and a rebind of the check box.
        @Override
        public void onChange() {
            // writes the check box state back into viewModel.agreed
            boolean viewModelAgreedValue = checkBox.isChecked();
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.agreed != null
            boolean viewModelAgreedLiveDataValue = false;
            // Read once into a local so the null check and the later calls use the same object.
            com.bytedance.heycan.publish.PublishViewModel viewModel = mViewModel;
            // viewModel.agreed
            androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelAgreed = null;
            // viewModel != null
            viewModelJavaLangObjectNull = (viewModel) != (null);
            // If the view model or its agreed LiveData is null, the user's toggle is not stored
            // anywhere.
            if (viewModelJavaLangObjectNull) {

                viewModelAgreed = viewModel.getAgreed();

                // viewModel.agreed != null
                viewModelAgreedLiveDataValue = (viewModelAgreed) != (null);
                if (viewModelAgreedLiveDataValue) {




                    // Through the rebind this value comes back to setChecked, which changes the
                    // box only when the value differs, so the round trip stops after one pass.
                    viewModelAgreed.setValue(((viewModelAgreedValue) ? (true) : (false)));
                }
            }
        }
    };

    public ActivityPublishBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Thirteen slots cover indices 0 to 12 used in the private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private ActivityPublishBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 3 observable slots are 0 selection, 1 agreed and 2 bottomVisible. These
        // indices must match updateLiveDataRegistration and onFieldChange.
        super(bindingComponent, root, 3
            , (com.bytedance.heycan.publish.view.ListenableCheckBox) bindings[4]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.FrameLayout) bindings[7]
            , (android.widget.FrameLayout) bindings[12]
            , (com.bytedance.heycan.publish.upload.PublishUploadStatusView) bindings[6]
            , (android.widget.TextView) bindings[1]
            , (androidx.viewpager2.widget.ViewPager2) bindings[11]
            );
        this.checkBox.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (com.google.android.material.button.MaterialButton) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (com.google.android.material.button.MaterialButton) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView5 = (com.google.android.material.button.MaterialButton) bindings[5];
        this.mboundView5.setTag(null);
        this.titleView.setTag(null);
        // Links the root view to this binding so it can later be found from the view.
        setRootTag(root);
        // listeners
        mCallback3 = new com.bytedance.heycan.publish.binding.listener.OnClickCallback(this, 3);
        mCallback1 = new com.bytedance.heycan.publish.binding.listener.OnClickCallback(this, 1);
        mCallback2 = new com.bytedance.heycan.publish.binding.listener.OnClickCallback(this, 2);
        // Sets bit 0x10 so the first pass also attaches the check box listener and the button
        // click listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Each mask in executeBindings includes 0x10, so this bit alone recomputes every
                // value and reattaches all listeners.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only PUBLISH_VIEW_MODEL is accepted; any other id returns false and leaves the view
        // model unchanged.
        if (PublishBr.PUBLISH_VIEW_MODEL == variableId) {
            setViewModel((com.bytedance.heycan.publish.PublishViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.bytedance.heycan.publish.PublishViewModel viewModel) {
        this.mViewModel = viewModel;
        synchronized(this) {
            // 0x8 is part of the selection, agreed and bottomVisible masks, so all three LiveData
            // are read again and re-registered on the new view model, but listeners are not
            // reattached.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(PublishBr.PUBLISH_VIEW_MODEL);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot passed to updateLiveDataRegistration; an unknown slot returns
        // false and no rebind is requested.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelSelection((androidx.lifecycle.MutableLiveData<kotlin.Pair<java.lang.Integer, java.lang.Boolean>>) object, fieldId);
            case 1 :
                return onChangeViewModelAgreed((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 2 :
                return onChangeViewModelBottomVisible((com.bytedance.heycan.ui.event.SingleLiveEvent<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelSelection(androidx.lifecycle.MutableLiveData<kotlin.Pair<java.lang.Integer, java.lang.Boolean>> ViewModelSelection, int fieldId) {
        // LiveData changes arrive as ALL_PROPERTIES; returning true asks for a rebind, and any
        // other field id is ignored.
        if (fieldId == PublishBr.ALL_PROPERTIES) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelAgreed(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelAgreed, int fieldId) {
        if (fieldId == PublishBr.ALL_PROPERTIES) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelBottomVisible(com.bytedance.heycan.ui.event.SingleLiveEvent<java.lang.Boolean> ViewModelBottomVisible, int fieldId) {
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
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.bytedance.heycan.publish.PublishViewModel viewModel = mViewModel;
        java.lang.String viewModelSelectionText = null;
        androidx.lifecycle.MutableLiveData<kotlin.Pair<java.lang.Integer, java.lang.Boolean>> viewModelSelection = null;
        kotlin.Pair<java.lang.Integer, java.lang.Boolean> viewModelSelectionValue = null;
        java.lang.Integer viewModelSelectionValueFirst = null;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelAgreed = null;
        boolean viewModelAgreedValue = false;
        int viewModelVisibilityValue = 0;
        com.bytedance.heycan.ui.event.SingleLiveEvent<java.lang.Boolean> viewModelBottomVisible = null;
        boolean viewModelBottomVisibleEvent = false;

        // 0x19 is 0x10 | 0x8 | 0x1: a full rebind, a new view model or a selection change.
        if ((dirtyFlags & 0x19L) != 0) {



                // read viewModel.selection
                viewModelSelection = (viewModel != null) ? viewModel.getSelection() : null;
                // Moves slot 0's observer to the current selection LiveData; passing null drops
                // the old registration.
                updateLiveDataRegistration(0, viewModelSelection);
                // read viewModel.selection.getValue()
                viewModelSelectionValue = (viewModelSelection != null) ? viewModelSelection.getValue() : null;
                // read viewModel.selection.getValue().getFirst()
                viewModelSelectionValueFirst = (viewModelSelectionValue != null) ? viewModelSelectionValue.getFirst() : null;


                if (viewModel != null) {
                    // read viewModel.countText(viewModel.selection.getValue().getFirst())
                    viewModelSelectionText = viewModel.countText(viewModelSelectionValueFirst);
                }
        }

        // 0x1a is 0x10 | 0x8 | 0x2: a full rebind, a new view model or an agreed change.
        if ((dirtyFlags & 0x1aL) != 0) {



                // read viewModel.agreed
                viewModelAgreed = (viewModel != null) ? viewModel.getAgreed() : null;
                updateLiveDataRegistration(1, viewModelAgreed);



                // read viewModel.agreed.getValue()
                viewModelAgreedValue = ViewDataBinding.safeUnbox((viewModelAgreed != null) ? viewModelAgreed.getValue() : null);
        }
        // 0x1c is 0x10 | 0x8 | 0x4: a full rebind, a new view model or a bottomVisible change.
        if ((dirtyFlags & 0x1cL) != 0) {



                // read viewModel.bottomVisible
                viewModelBottomVisible = (viewModel != null) ? viewModel.getBottomVisible() : null;
                updateLiveDataRegistration(2, viewModelBottomVisible);



                // read viewModel.bottomVisible.getValue()
                viewModelBottomVisibleEvent = ViewDataBinding.safeUnbox((viewModelBottomVisible != null) ? viewModelBottomVisible.getValue() : null);
            if((dirtyFlags & 0x1cL) != 0) {
                if(viewModelBottomVisibleEvent) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
            }


                // read viewModel.bottomVisible.getValue() ? View.VISIBLE : View.INVISIBLE
                viewModelVisibilityValue = ((viewModelBottomVisibleEvent) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
        }
        if ((dirtyFlags & 0x1aL) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.checkBox, viewModelAgreedValue);
        }
        if ((dirtyFlags & 0x10L) != 0) {

            // Done only on a full rebind, since the listener objects never change; no plain change
            // listener is set, only the inverse listener that feeds agreed.
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.checkBox, (android.widget.CompoundButton.OnCheckedChangeListener) null, checkBoxCheckedAttrChanged);
            // Button at slot 2 uses id 1 (clear), slot 3 uses id 2 (pick media) and slot 5 uses id
            // 3 (publish).
            this.mboundView2.setOnClickListener(mCallback1);
            this.mboundView3.setOnClickListener(mCallback2);
            this.mboundView5.setOnClickListener(mCallback3);
        }
        if ((dirtyFlags & 0x19L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleView, viewModelSelectionText);
        }
        if ((dirtyFlags & 0x1cL) != 0) {

            // The title's visibility follows bottomVisible, not the selection that sets its text.
            this.titleView.setVisibility(viewModelVisibilityValue);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void onClick(int sourceId , android.view.View callbackArg_0) {
        // Each case checks for a null view model and then does nothing; an id other than 1, 2 or 3
        // is ignored.
        switch(sourceId) {
            case 3: {
                // localize variables for thread safety
                // viewModel
                com.bytedance.heycan.publish.PublishViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel != null
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.onPublish();
                }
                break;
            }
            case 1: {
                // localize variables for thread safety
                // viewModel
                com.bytedance.heycan.publish.PublishViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel != null
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.onClear();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // viewModel
                com.bytedance.heycan.publish.PublishViewModel viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel != null
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.onPickMedia();
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
