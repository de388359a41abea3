/*
 * Binds the audio selector screen to an AudioSelectorViewModel. The selected-audio list drives the
 * import button's label and text color. The full audio list decides whether audioListView and the
 * import button are shown or textImporting is shown instead. The manage and import buttons send
 * their clicks back to the model. Changes flow through mDirtyFlags: the LiveData callbacks set 0x1
 * (selectedAudioList) or 0x2 (audioListLive), setViewModel sets 0x4 and invalidateAll sets 0x8.
 * executeBindings takes and clears these bits under one lock and reruns only the paths they
 * select.
 */
package com.bytedance.heycan.mediaselector.binding;

import android.view.View;

import com.bytedance.heycan.R;
import com.bytedance.heycan.mediaselector.DataBindingIds;

public class ActivityAudioSelectorBindingImpl extends ActivityAudioSelectorBinding implements com.bytedance.heycan.mediaselector.listener.PositionClickListener.ItemClickCallback {

    /**
     * There are no included layouts, so mapBindings receives null.
     */
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views found by id fill slots 5 to 13. Slots 0 to 4 hold the views that have bound
        // expressions: root, tvManage, btnAudioImport, audioListView and textImporting.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.header_layout, 5);
        sViewsWithIds.put(R.id.iv_close, 6);
        sViewsWithIds.put(R.id.audio_list_text, 7);
        sViewsWithIds.put(R.id.divider, 8);
        sViewsWithIds.put(R.id.btn_select_video, 9);
        sViewsWithIds.put(R.id.btn_select_file, 10);
        sViewsWithIds.put(R.id.btn_delete, 11);
        sViewsWithIds.put(R.id.delete, 12);
        sViewsWithIds.put(R.id.iv_importing_progress, 13);
    }
    // views
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    // click listeners
    private final android.view.View.OnClickListener importClickListener;
    private final android.view.View.OnClickListener manageClickListener;

    public ActivityAudioSelectorBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // 14 is the size of the bindings array, one slot for each index from 0 to 13 read below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    private ActivityAudioSelectorBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 2 is the number of LiveData observers: index 0 for selectedAudioList and index 1 for
        // audioListLive in executeBindings.
        super(bindingComponent, root, 2
            , (android.widget.TextView) bindings[7]
            , (androidx.recyclerview.widget.RecyclerView) bindings[3]
            , (com.google.android.material.button.MaterialButton) bindings[2]
            , (android.widget.LinearLayout) bindings[11]
            , (com.google.android.material.button.MaterialButton) bindings[10]
            , (com.google.android.material.button.MaterialButton) bindings[9]
            , (com.google.android.material.button.MaterialButton) bindings[12]
            , (android.view.View) bindings[8]
            , (android.widget.FrameLayout) bindings[5]
            , (com.google.android.material.button.MaterialButton) bindings[6]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[13]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
            , (com.google.android.material.button.MaterialButton) bindings[1]
            );
        // The tags of the five bound views are cleared once the views have been read. rootLayout
        // is kept here because the base class has no field for it.
        this.audioListView.setTag(null);
        this.btnAudioImport.setTag(null);
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.textImporting.setTag(null);
        this.tvManage.setTag(null);
        setRootTag(root);
        // Position 2 routes to reportSelected and is set on btnAudioImport. Position 1 routes to
        // reset and is set on tvManage.
        importClickListener = new com.bytedance.heycan.mediaselector.listener.PositionClickListener(this, 2);
        manageClickListener = new com.bytedance.heycan.mediaselector.listener.PositionClickListener(this, 1);
        // Must come after the listeners are built, because the first rebind it requests attaches
        // them under bit 0x8.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns instead of ORing. 0x8 is in both 0xd and 0xe, so it runs every path,
                // including listener attachment.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, including a 0x1 or 0x2 from a LiveData change.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Only VIEW_MODEL is accepted; every other id returns false.
        if (DataBindingIds.VIEW_MODEL == variableId) {
            setViewModel((com.bytedance.heycan.mediaselector.audio.AudioSelectorViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(com.bytedance.heycan.mediaselector.audio.AudioSelectorViewModel viewModel) {
        this.mViewModel = viewModel;
        synchronized(this) {
            // 0x4 is in both 0xd and 0xe, so a new model refreshes the import button's label and color and
            // all three visibilities.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(DataBindingIds.VIEW_MODEL);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId matches the index given to updateLiveDataRegistration: 0 is
        // selectedAudioList and 1 is audioListLive. Returning true asks for a rebind, and other
        // indexes return false.
        switch (localFieldId) {
            case 0 :
                return onSelectedAudioListChanged((androidx.lifecycle.MutableLiveData<java.util.List<com.bytedance.heycan.mediaselector.audio.Audio>>) object, fieldId);
            case 1 :
                return onAudioListLiveChanged((androidx.lifecycle.MutableLiveData<java.util.LinkedList<com.bytedance.heycan.mediaselector.audio.Audio>>) object, fieldId);
        }
        return false;
    }
    private boolean onSelectedAudioListChanged(androidx.lifecycle.MutableLiveData<java.util.List<com.bytedance.heycan.mediaselector.audio.Audio>> liveData, int fieldId) {
        // Only a change to the whole value (ALL, which is 0) raises 0x1. Other field ids are
        // ignored, so the label stays as it is.
        if (fieldId == DataBindingIds.ALL) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onAudioListLiveChanged(androidx.lifecycle.MutableLiveData<java.util.LinkedList<com.bytedance.heycan.mediaselector.audio.Audio>> liveData, int fieldId) {
        // Raises 0x2, which only the visibility path (0xe) tests, so the import button's label is
        // not recomputed.
        if (fieldId == DataBindingIds.ALL) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes the bits and clears them under the lock, so a change that arrives mid-pass sets
        // new bits for the next rebind.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.lifecycle.MutableLiveData<java.util.List<com.bytedance.heycan.mediaselector.audio.Audio>> viewModelSelectedAudioList = null;
        java.util.List<com.bytedance.heycan.mediaselector.audio.Audio> viewModelSelectedAudioListGetValue = null;
        int viewModelSelectedAudioListSize = 0;
        boolean viewModelSelectedAudioListSizeGt0 = false;
        boolean viewModelSelectedAudioListSizeEq0 = false;
        androidx.lifecycle.MutableLiveData<java.util.LinkedList<com.bytedance.heycan.mediaselector.audio.Audio>> viewModelAudioListLive = null;
        java.lang.String importButtonText = null;
        int importButtonTextColor = 0;
        java.lang.String importButtonCountedText = null;
        int viewModelAudioListLiveGetValueSize0AndroidDatabindingViewGoneViewVISIBLE = 0;
        int viewModelAudioListLiveGetValueSize0AndroidDatabindingViewVISIBLEViewGone = 0;
        java.util.LinkedList<com.bytedance.heycan.mediaselector.audio.Audio> viewModelAudioListLiveGetValue = null;
        boolean viewModelAudioListLiveGetValueSize0 = false;
        int viewModelAudioListLiveGetValueSize = 0;

        // Read once, so both paths in this pass see the same model even if setViewModel runs
        // meanwhile.
        com.bytedance.heycan.mediaselector.audio.AudioSelectorViewModel viewModel = mViewModel;
        if ((dirtyFlags & 0xfL) != 0) {


            // Import button (btnAudioImport) label and color path. A null model, LiveData or list counts as size 0,
            // which gives color text_black_h3.
            if ((dirtyFlags & 0xdL) != 0) {

                    // read viewModel.selectedAudioList
                    viewModelSelectedAudioList = null;
                if (viewModel != null) {
                    // read viewModel.selectedAudioList
                    viewModelSelectedAudioList = viewModel.getSelectedAudioList();
                }
                // Registered at index 0, so changes to selectedAudioList come back as
                // onFieldChange(0, …).
                updateLiveDataRegistration(0, viewModelSelectedAudioList);


                if (viewModelSelectedAudioList != null) {
                    // read viewModel.selectedAudioList.getValue()
                    viewModelSelectedAudioListGetValue = viewModelSelectedAudioList.getValue();
                }


                if (viewModelSelectedAudioListGetValue != null) {
                    // read viewModel.selectedAudioList.getValue().size()
                    viewModelSelectedAudioListSize = viewModelSelectedAudioListGetValue.size();
                }

                // read viewModel.selectedAudioList.getValue().size() > 0
                viewModelSelectedAudioListSizeGt0 = (viewModelSelectedAudioListSize) > (0);
                // read viewModel.selectedAudioList.getValue().size() == 0
                viewModelSelectedAudioListSizeEq0 = (viewModelSelectedAudioListSize) == (0);
            if((dirtyFlags & 0xdL) != 0) {
                if(viewModelSelectedAudioListSizeGt0) {
                    dirtyFlags |= 0x20L;
                }
                else {
                    dirtyFlags |= 0x10L;
                }
            }
                // 0x40 marks a nonzero selection count and turns on the counted label below. For
                // example, 2 selected items set 0x40, and none set 0x80.
                if((dirtyFlags & 0xdL) != 0) {
                    if(viewModelSelectedAudioListSizeEq0) {
                        dirtyFlags |= 0x80L;
                    }
                    else {
                        dirtyFlags |= 0x40L;
                    }
                }


                    // read viewModel.selectedAudioList.getValue().size() > 0 ? getColorFromResource(btnDelete, R.color.text_black_h1) : getColorFromResource(btnDelete, R.color.text_black_h3)
                    importButtonTextColor = ((viewModelSelectedAudioListSizeGt0) ? (getColorFromResource(btnDelete, R.color.text_black_h1)) : (getColorFromResource(btnDelete, R.color.text_black_h3)));
            }
            // Visibility path, taken when 0xe is set: an audioListLive change, a new model or
            // invalidation. A null model, LiveData or list counts as an empty list.
            if ((dirtyFlags & 0xeL) != 0) {

                        // read viewModel.audioListLive
                        viewModelAudioListLive = null;
                    if (viewModel != null) {
                        // read viewModel.audioListLive
                        viewModelAudioListLive = viewModel.getAudioListLive();
                    }
                    // Registered at index 1, so changes to audioListLive come back as
                    // onFieldChange(1, …).
                    updateLiveDataRegistration(1, viewModelAudioListLive);


                    if (viewModelAudioListLive != null) {
                        // read viewModel.audioListLive.getValue()
                        viewModelAudioListLiveGetValue = viewModelAudioListLive.getValue();
                    }


                    if (viewModelAudioListLiveGetValue != null) {
                        // read viewModel.audioListLive.getValue().size()
                        viewModelAudioListLiveGetValueSize = viewModelAudioListLiveGetValue.size();
                    }

                    // read viewModel.audioListLive.getValue().size() > 0
                    viewModelAudioListLiveGetValueSize0 = (viewModelAudioListLiveGetValueSize) > (0);
                if((dirtyFlags & 0xeL) != 0) {
                    if(viewModelAudioListLiveGetValueSize0) {
                        dirtyFlags |= 0x200L;
                        dirtyFlags |= 0x800L;
                    }
                    else {
                        dirtyFlags |= 0x100L;
                        dirtyFlags |= 0x400L;
                    }
                }

                    // read viewModel.audioListLive.getValue().size() > 0 ? View.VISIBLE : View.GONE
                    viewModelAudioListLiveGetValueSize0AndroidDatabindingViewVISIBLEViewGone = ((viewModelAudioListLiveGetValueSize0) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                    // read viewModel.audioListLive.getValue().size() > 0 ? View.GONE : View.VISIBLE
                    viewModelAudioListLiveGetValueSize0AndroidDatabindingViewGoneViewVISIBLE = ((viewModelAudioListLiveGetValueSize0) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
            }
        }
        // Runs only when the selection is nonzero. For example, 2 selected items give
        // audio_import_with_number with 2 filled in.
        if ((dirtyFlags & 0x40L) != 0) {

                // read btnDelete.getResources().getString(R.string.audio_import_with_number, viewModel.selectedAudioList.getValue().size())
                importButtonCountedText = java.lang.String.format(btnDelete.getResources().getString(R.string.audio_import_with_number), java.lang.Integer.valueOf(viewModelSelectedAudioListSize));
        }
            // With size 0, the label is audio_import in text_black_h3. With size 2, it is the
            // counted string from above in text_black_h1.
            if ((dirtyFlags & 0xdL) != 0) {
                if(viewModelSelectedAudioListSizeEq0) {
                        // read btnDelete.getResources().getString(R.string.audio_import)
                        importButtonText = btnDelete.getResources().getString(R.string.audio_import);
                }
                else {
                        importButtonText = importButtonCountedText;
                }
            }
        // Listeners are attached only on full invalidation. A model swap needs no reattachment,
        // because onItemClick reads mViewModel at click time.
        if ((dirtyFlags & 0x8L) != 0) {

            this.btnAudioImport.setOnClickListener(importClickListener);
            this.tvManage.setOnClickListener(manageClickListener);
        }
        // For example, 4 audio items make audioListView and btnAudioImport VISIBLE and
        // textImporting GONE. An empty or null list flips all three.
        if ((dirtyFlags & 0xeL) != 0) {

            this.audioListView.setVisibility(viewModelAudioListLiveGetValueSize0AndroidDatabindingViewVISIBLEViewGone);
            this.btnAudioImport.setVisibility(viewModelAudioListLiveGetValueSize0AndroidDatabindingViewVISIBLEViewGone);
            this.textImporting.setVisibility(viewModelAudioListLiveGetValueSize0AndroidDatabindingViewGoneViewVISIBLE);
        }
        // Label and color are written together, so both always reflect the same selection count.
        if ((dirtyFlags & 0xdL) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.btnAudioImport, importButtonText);
            this.btnAudioImport.setTextColor(importButtonTextColor);
        }
    }
    @Override
    public final void onItemClick(int sourceId , android.view.View callbackArg_0) {
        // Read at click time, so the click reaches whichever model was set last; with no model
        // set, both cases below are ignored.
        com.bytedance.heycan.mediaselector.audio.AudioSelectorViewModel viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;



        // Ids other than 1 and 2 match no case and do nothing.
        switch(sourceId) {
            case 1: {
                // viewModel != null
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {




                    viewModel.reset();
                }
                break;
            }
            case 2: {
                // viewModel != null
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {




                    viewModel.reportSelected();
                }
                break;
            }
        }
    }
    // bit set of bindings awaiting a rebind; fully set until the first rebind
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
