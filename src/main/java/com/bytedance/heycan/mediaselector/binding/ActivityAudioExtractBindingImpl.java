/*
 * Binds the audio extract screen's views to an AudioExtractViewModel. The title follows the
 * current directory's name, the import button's label and color follow the number of selected
 * media items, and the close button and album chip send clicks back into the model. The shared
 * state is mDirtyFlags: setViewModel, invalidateAll and the LiveData change callbacks set bits in
 * it. executeBindings takes and clears those bits under the same lock, then recomputes only the
 * views whose bits were set. The bits are 0x1 for a currentDir change, 0x2 for a selectedMedia
 * change, 0x4 for a new view model and 0x8 for full invalidation.
 */
package com.bytedance.heycan.mediaselector.binding;

import android.view.View;

import com.bytedance.heycan.R;
import com.bytedance.heycan.mediaselector.DataBindingIds;

public class ActivityAudioExtractBindingImpl extends ActivityAudioExtractBinding implements com.bytedance.heycan.mediaselector.listener.PositionClickListener.ItemClickCallback {

    /**
     * There are no included layouts, so mapBindings receives null.
     */
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views found by id fill slots 5 to 11 of the bindings array. Slots 0 to 4 hold the views
        // that have bound expressions, and the constructor clears their tags.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.header_layout, 5);
        sViewsWithIds.put(R.id.arrow_image, 6);
        sViewsWithIds.put(R.id.div, 7);
        sViewsWithIds.put(R.id.gallery_list, 8);
        sViewsWithIds.put(R.id.bottom, 9);
        sViewsWithIds.put(R.id.album_list_frame, 10);
        sViewsWithIds.put(R.id.preview_frame, 11);
    }
    // views
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    /**
     * Has no field in the base class, so this class keeps it in order to attach the album click
     * listener.
     */
    private final android.widget.LinearLayout albumChip;
    // click listeners
    private final android.view.View.OnClickListener closeClickListener;
    private final android.view.View.OnClickListener albumClickListener;

    public ActivityAudioExtractBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // 12 is the size of the bindings array, one slot for each index from 0 to 11 read below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private ActivityAudioExtractBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 2 is the number of LiveData observers this binding uses: index 0 for currentDir and
        // index 1 for selectedMedia in executeBindings.
        super(bindingComponent, root, 2
            , (android.widget.FrameLayout) bindings[10]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.LinearLayout) bindings[9]
            , (com.google.android.material.button.MaterialButton) bindings[4]
            , (com.google.android.material.button.MaterialButton) bindings[1]
            , (android.view.View) bindings[7]
            , (androidx.recyclerview.widget.RecyclerView) bindings[8]
            , (android.widget.FrameLayout) bindings[5]
            , (android.widget.FrameLayout) bindings[11]
            , (android.widget.TextView) bindings[3]
            );
        // rootLayout and albumChip are kept here because the base class has no fields for them. As
        // with the other bound views in slots 0 to 4, their tags are cleared once they have been
        // read.
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.albumChip = (android.widget.LinearLayout) bindings[2];
        this.albumChip.setTag(null);
        this.extractClose.setTag(null);
        this.btnAudioImport.setTag(null);
        this.title.setTag(null);
        setRootTag(root);
        // Position 1 (the close button) reaches onItemClick as case 1 and position 2 (the album chip)
        // as case 2.
        closeClickListener = new com.bytedance.heycan.mediaselector.listener.PositionClickListener(this, 1);
        albumClickListener = new com.bytedance.heycan.mediaselector.listener.PositionClickListener(this, 2);
        // Must come after the listeners are built, because the first rebind it requests attaches
        // them under bit 0x8.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns instead of ORing. 0x8 is in both 0xd and 0xe, so this bit alone runs
                // every path in executeBindings, including listener attachment.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, including a 0x1 or 0x2 raised by LiveData.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Only AUDIO_EXTRACT_VIEW_MODEL (2) is accepted. Any other id returns false without
        // changing state, and a value of the wrong type throws ClassCastException.
        if (DataBindingIds.AUDIO_EXTRACT_VIEW_MODEL == variableId) {
            setViewModel((com.bytedance.heycan.mediaselector.audio.extract.AudioExtractViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(com.bytedance.heycan.mediaselector.audio.extract.AudioExtractViewModel viewModel) {
        this.mViewModel = viewModel;
        synchronized(this) {
            // 0x4 lies in both 0xd and 0xe, so a new model refreshes the title and the import
            // button but does not reattach the click listeners.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(DataBindingIds.AUDIO_EXTRACT_VIEW_MODEL);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the index passed to updateLiveDataRegistration: 0 is currentDir and 1 is
        // selectedMedia. Returning true asks for a rebind, and any other index returns false.
        switch (localFieldId) {
            case 0 :
                return onMediaDirChanged((androidx.lifecycle.MutableLiveData<kotlin.Pair<com.bytedance.heycan.mediaselector.media.MediaDir, java.lang.Boolean>>) object, fieldId);
            case 1 :
                return onMediaListChanged((androidx.lifecycle.MutableLiveData<java.util.List<com.bytedance.heycan.mediaselector.media.Media>>) object, fieldId);
        }
        return false;
    }
    private boolean onMediaDirChanged(androidx.lifecycle.MutableLiveData<kotlin.Pair<com.bytedance.heycan.mediaselector.media.MediaDir, java.lang.Boolean>> liveData, int fieldId) {
        // Only a change to the whole value (ALL, which is 0) marks currentDir dirty; other field
        // ids return false and change nothing.
        if (fieldId == DataBindingIds.ALL) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onMediaListChanged(androidx.lifecycle.MutableLiveData<java.util.List<com.bytedance.heycan.mediaselector.media.Media>> liveData, int fieldId) {
        // Same rule as for currentDir, but it raises 0x2, which only the import button path (0xe)
        // tests.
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
        // Takes the bits and clears them under the lock, so a change that arrives during binding
        // sets fresh bits for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelCurrentDirName = null;
        androidx.lifecycle.MutableLiveData<kotlin.Pair<com.bytedance.heycan.mediaselector.media.MediaDir, java.lang.Boolean>> viewModelCurrentDir = null;
        androidx.lifecycle.MutableLiveData<java.util.List<com.bytedance.heycan.mediaselector.media.Media>> viewModelSelectedMedia = null;
        java.lang.String importButtonText = null;
        java.lang.String importButtonCountedText = null;
        kotlin.Pair<com.bytedance.heycan.mediaselector.media.MediaDir, java.lang.Boolean> viewModelCurrentDirGetValue = null;
        int importButtonTextColor = 0;
        com.bytedance.heycan.mediaselector.media.MediaDir viewModelCurrentDirGetValueFirst = null;
        int viewModelSelectedMediaSize = 0;
        java.util.List<com.bytedance.heycan.mediaselector.media.Media> viewModelSelectedMediaGetValue = null;
        boolean viewModelSelectedMediaSizeGt0 = false;
        boolean viewModelSelectedMediaSizeEq0 = false;

        // Read once, so that every path in this pass sees the same model even if setViewModel runs
        // in the meantime.
        com.bytedance.heycan.mediaselector.MediaSelectorViewModel viewModel = mViewModel;
        if ((dirtyFlags & 0xfL) != 0) {


            // Title path, taken when 0xd is set: a currentDir change, a new model or invalidation.
            // A null anywhere along viewModel, currentDir, its value or the pair's first element
            // leaves the title text null.
            if ((dirtyFlags & 0xdL) != 0) {

                    // read viewModel.currentDir
                    viewModelCurrentDir = null;
                if (viewModel != null) {
                    // read viewModel.currentDir
                    viewModelCurrentDir = viewModel.getCurrentDir();
                }
                // Registered at index 0, so later changes to this LiveData come back as
                // onFieldChange(0, …).
                updateLiveDataRegistration(0, viewModelCurrentDir);


                if (viewModelCurrentDir != null) {
                    // read viewModel.currentDir.getValue()
                    viewModelCurrentDirGetValue = viewModelCurrentDir.getValue();
                }
                if (viewModelCurrentDirGetValue != null) {
                    // read viewModel.currentDir.getValue().getFirst()
                    viewModelCurrentDirGetValueFirst = viewModelCurrentDirGetValue.getFirst();
                }
                if (viewModelCurrentDirGetValueFirst != null) {
                    // read viewModel.currentDir.getValue().getFirst().name
                    viewModelCurrentDirName = viewModelCurrentDirGetValueFirst.getName();
                }
            }
            // Import button path, taken when 0xe is set: a selectedMedia change, a new model or
            // invalidation. A null model, LiveData or list counts as a size of 0, which gives the
            // color text_black_h3.
            if ((dirtyFlags & 0xeL) != 0) {

                        // read viewModel.selectedMedia
                        viewModelSelectedMedia = null;
                    if (viewModel != null) {
                        // read viewModel.selectedMedia
                        viewModelSelectedMedia = viewModel.getSelectedMedia();
                    }
                    // Registered at index 1, so later changes to selectedMedia come back as
                    // onFieldChange(1, …).
                    updateLiveDataRegistration(1, viewModelSelectedMedia);


                    if (viewModelSelectedMedia != null) {
                        // read viewModel.selectedMedia.getValue()
                        viewModelSelectedMediaGetValue = viewModelSelectedMedia.getValue();
                    }


                    if (viewModelSelectedMediaGetValue != null) {
                        // read viewModel.selectedMedia.getValue().size()
                        viewModelSelectedMediaSize = viewModelSelectedMediaGetValue.size();
                    }

                    // read viewModel.selectedMedia.getValue().size() > 0
                    viewModelSelectedMediaSizeGt0 = (viewModelSelectedMediaSize) > (0);
                    // read viewModel.selectedMedia.getValue().size() == 0
                    viewModelSelectedMediaSizeEq0 = (viewModelSelectedMediaSize) == (0);
                if((dirtyFlags & 0xeL) != 0) {
                    if(viewModelSelectedMediaSizeGt0) {
                        dirtyFlags |= 0x80L;
                    }
                    else {
                        dirtyFlags |= 0x40L;
                    }
                }
                    if((dirtyFlags & 0xeL) != 0) {
                        // 0x10 marks a nonzero count and turns on the counted label below. For
                        // example, 3 selected items set 0x10, and 0 selected items set 0x20.
                        if(viewModelSelectedMediaSizeEq0) {
                            dirtyFlags |= 0x20L;
                        }
                        else {
                            dirtyFlags |= 0x10L;
                        }
                    }


                        // read viewModel.selectedMedia.getValue().size() > 0 ? getColorFromResource(btnAudioImport, R.color.text_black_h1) : getColorFromResource(btnAudioImport, R.color.text_black_h3)
                        importButtonTextColor = ((viewModelSelectedMediaSizeGt0) ? (getColorFromResource(btnAudioImport, R.color.text_black_h1)) : (getColorFromResource(btnAudioImport, R.color.text_black_h3)));
            }
        }
        // Formats audio_extract_with_number with the count, so 3 selected items give that string
        // with 3 filled in. Skipped when the count is 0.
        if ((dirtyFlags & 0x10L) != 0) {

                // read btnAudioImport.getResources().getString(R.string.audio_extract_with_number, viewModel.selectedMedia.getValue().size())
                importButtonCountedText = java.lang.String.format(btnAudioImport.getResources().getString(R.string.audio_extract_with_number), java.lang.Integer.valueOf(viewModelSelectedMediaSize));
        }
            if ((dirtyFlags & 0xeL) != 0) {
                // With size 0, the label is the plain audio_extract string in text_black_h3. With
                // size 2, it is the counted string with 2 in text_black_h1.
                if(viewModelSelectedMediaSizeEq0) {
                        // read btnAudioImport.getResources().getString(R.string.audio_extract)
                        importButtonText = btnAudioImport.getResources().getString(R.string.audio_extract);
                }
                else {
                        importButtonText = importButtonCountedText;
                }
            }
        // Listeners are attached only on full invalidation. They need no refresh when the model
        // changes, because onItemClick reads mViewModel at click time.
        if ((dirtyFlags & 0x8L) != 0) {

            this.extractClose.setOnClickListener(closeClickListener);
            this.albumChip.setOnClickListener(albumClickListener);
        }
        // Label and color are written together, so both always reflect the same count.
        if ((dirtyFlags & 0xeL) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.btnAudioImport, importButtonText);
            this.btnAudioImport.setTextColor(importButtonTextColor);
        }
        if ((dirtyFlags & 0xdL) != 0) {

            // Null when the model, its currentDir or the directory is missing, which leaves the
            // title empty.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.title, viewModelCurrentDirName);
        }
    }
    @Override
    public final void onItemClick(int sourceId , android.view.View callbackArg_0) {
        // Read at click time, so clicks reach whichever model was set last; with none set, a click
        // does nothing.
        com.bytedance.heycan.mediaselector.audio.extract.AudioExtractViewModel viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;



        // sourceId is the position given to each listener in the constructor. 1 calls
        // fireToggleEvent, 2 calls toggleDirList, and any other id does nothing.
        switch(sourceId) {
            case 1: {
                // viewModel != null
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {




                    viewModel.fireToggleEvent();
                }
                break;
            }
            case 2: {
                // viewModel != null
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {




                    viewModel.toggleDirList();
                }
                break;
            }
        }
    }
    // bit set of bindings awaiting a rebind; fully set until the first rebind
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
