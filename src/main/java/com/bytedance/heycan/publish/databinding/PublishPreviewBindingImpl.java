/*
 * Binds a preview layout to a PublishViewModel and an AudioEditViewModel item. It shows either a
 * play button or a playing animation, a title only for long audio, a hint text, and a seek bar
 * holding duration and progress. It also shows a button only when there is more than one media and
 * the view model is enabled. Setters and LiveData observers set bits in mDirtyFlags and request a
 * rebind. executeBindings then snapshots those bits, reads only the LiveData that each dirty group
 * needs, and touches only the affected views. Clicks arrive in onClick through OnClickCallback
 * source ids and are forwarded to the item.
 */
package com.bytedance.heycan.publish.databinding;

import android.view.View;

import com.bytedance.heycan.R;
import com.bytedance.heycan.publish.PublishBr;

/**
 * Implements OnClickCallback.Listener so that each of the five callbacks built in the constructor
 * calls back into onClick with its own fixed source id.
 */
public class PublishPreviewBindingImpl extends ItemDetailBinding implements com.bytedance.heycan.publish.binding.listener.OnClickCallback.Listener {

    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Gives each listed view id a slot in the array that mapBindings fills. Slots 10 to 12 receive
     * the cover image, the remaining-time text and the guide view, which the private constructor
     * casts by those indices.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.cover_image, 10);
        sViewsWithIds.put(R.id.left_time, 11);
        sViewsWithIds.put(R.id.guide_view, 12);
    }
    // views
    private final android.widget.FrameLayout mboundView0;
    private final androidx.appcompat.widget.AppCompatImageView mboundView1;
    private final com.google.android.material.button.MaterialButton mboundView5;
    private final android.widget.LinearLayout mboundView8;
    // listeners
    private final android.view.View.OnClickListener mCallback2;
    private final android.view.View.OnClickListener mCallback5;
    private final android.view.View.OnClickListener mCallback1;
    private final android.view.View.OnClickListener mCallback4;
    private final android.view.View.OnClickListener mCallback3;
    // dirty flags
    private long mDirtyFlags = -1L;

    public PublishPreviewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // mapBindings fills thirteen slots. Index 0 is the root FrameLayout, and 10 to 12 come
        // from sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private PublishPreviewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 8 is the number of LiveData fields this binding can observe, matching the eight
        // cases in onFieldChange. The casts must follow the base constructor's parameter order.
        super(bindingComponent, root, 8
            , (androidx.appcompat.widget.AppCompatTextView) bindings[7]
            , (com.bytedance.heycan.ui.view.RoundImageView) bindings[10]
            , (com.google.android.material.button.MaterialButton) bindings[6]
            , (com.bytedance.heycan.publish.view.GuidingView) bindings[12]
            , (com.bytedance.heycan.publish.label.ui.LabelSettingView) bindings[9]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[11]
            , (com.airbnb.lottie.LottieAnimationView) bindings[2]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
            , (androidx.appcompat.widget.AppCompatSeekBar) bindings[4]
            );
        // Tags are cleared once mapBindings has placed these views into fields.
        this.titleText.setTag(null);
        this.actionButton.setTag(null);
        this.labelSettingView.setTag(null);
        this.animationView.setTag(null);
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (androidx.appcompat.widget.AppCompatImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView5 = (com.google.android.material.button.MaterialButton) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView8 = (android.widget.LinearLayout) bindings[8];
        this.mboundView8.setTag(null);
        this.hintText.setTag(null);
        this.seekBar.setTag(null);
        // Links the root view back to this binding so the binding can be looked up from the view.
        setRootTag(root);
        // listeners
        mCallback2 = new com.bytedance.heycan.publish.binding.listener.OnClickCallback(this, 2);
        mCallback5 = new com.bytedance.heycan.publish.binding.listener.OnClickCallback(this, 5);
        mCallback1 = new com.bytedance.heycan.publish.binding.listener.OnClickCallback(this, 1);
        mCallback4 = new com.bytedance.heycan.publish.binding.listener.OnClickCallback(this, 4);
        mCallback3 = new com.bytedance.heycan.publish.binding.listener.OnClickCallback(this, 3);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets only the full-invalidate bit. Every group mask in executeBindings (0x509,
                // 0x6f6, 0x602, 0x604, 0x610, 0x640, 0x6a0) contains 0x400, so one pass recomputes
                // every view and reattaches the click listeners.
                mDirtyFlags = 0x400L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Any set bit counts as pending work. There are no included layouts to ask as well.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // PublishBr.VIEW_MODEL binds the PublishViewModel and PublishBr.PUBLISH_VIEW_MODEL binds
        // the AudioEditViewModel item. A value of the wrong type fails at the cast with
        // ClassCastException. An unknown id returns false and changes nothing.
        if (PublishBr.VIEW_MODEL == variableId) {
            setViewModel((com.bytedance.heycan.publish.PublishViewModel) variable);
        }
        else if (PublishBr.PUBLISH_VIEW_MODEL == variableId) {
            setItem((com.bytedance.heycan.publish.editor.AudioEditViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(com.bytedance.heycan.publish.PublishViewModel ViewModel) {
        // The field is written before the bit is set, so the pass that requestRebind triggers
        // reads the new object. 0x100 belongs only to mask 0x509, the media-list and enabled
        // group.
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x100L;
        }
        notifyPropertyChanged(PublishBr.VIEW_MODEL);
        super.requestRebind();
    }
    @Override
    public void setItem(com.bytedance.heycan.publish.editor.AudioEditViewModel Item) {
        // 0x200 is part of every item mask (0x602, 0x604, 0x610, 0x640, 0x6a0), so a new item
        // refreshes the title, hint, seek bar, play button and animation.
        this.mItem = Item;
        synchronized(this) {
            mDirtyFlags |= 0x200L;
        }
        notifyPropertyChanged(PublishBr.PUBLISH_VIEW_MODEL);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot passed to updateLiveDataRegistration in executeBindings, and
        // each handler sets bit 1 << localFieldId. For example, slot 6 (progress) sets 0x40. Other
        // slots return false, and no rebind is scheduled.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelSelected((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeItemMaxProgress((androidx.lifecycle.MutableLiveData<java.lang.Integer>) object, fieldId);
            case 2 :
                return onChangeItemShowTitle((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 3 :
                return onChangeViewModelMediaList((androidx.lifecycle.MutableLiveData<java.util.ArrayList<com.bytedance.heycan.publish.data.Media>>) object, fieldId);
            case 4 :
                return onChangeItemHint((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 5 :
                return onChangeItemPlaying((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 6 :
                return onChangeItemProgress((androidx.lifecycle.MutableLiveData<java.lang.Integer>) object, fieldId);
            case 7 :
                return onChangeItemPrepared((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelSelected(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ViewModelSelected, int fieldId) {
        // A LiveData change is reported as PublishBr.ALL_PROPERTIES. Returning true asks the base class to schedule
        // a rebind.
        if (fieldId == PublishBr.ALL_PROPERTIES) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * 0x2 reaches the seek bar maximum through mask 0x602.
     */
    private boolean onChangeItemMaxProgress(androidx.lifecycle.MutableLiveData<java.lang.Integer> ItemMaxProgress, int fieldId) {
        if (fieldId == PublishBr.ALL_PROPERTIES) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * 0x4 feeds mask 0x604, which recomputes titleText visibility.
     */
    private boolean onChangeItemShowTitle(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ItemShowTitle, int fieldId) {
        if (fieldId == PublishBr.ALL_PROPERTIES) {
            synchronized(this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * 0x8 is in mask 0x509, so a new media list re-decides whether mboundView5 may show at all.
     */
    private boolean onChangeViewModelMediaList(androidx.lifecycle.MutableLiveData<java.util.ArrayList<com.bytedance.heycan.publish.data.Media>> ViewModelMediaList, int fieldId) {
        if (fieldId == PublishBr.ALL_PROPERTIES) {
            synchronized(this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * 0x10 reaches hintText through mask 0x610.
     */
    private boolean onChangeItemHint(androidx.lifecycle.MutableLiveData<java.lang.String> ItemHint, int fieldId) {
        if (fieldId == PublishBr.ALL_PROPERTIES) {
            synchronized(this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    /**
     * 0x20 is in mask 0x6a0, so a playing change recomputes both the play button and the
     * animation.
     */
    private boolean onChangeItemPlaying(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ItemPlaying, int fieldId) {
        if (fieldId == PublishBr.ALL_PROPERTIES) {
            synchronized(this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeItemProgress(androidx.lifecycle.MutableLiveData<java.lang.Integer> ItemProgress, int fieldId) {
        if (fieldId == PublishBr.ALL_PROPERTIES) {
            synchronized(this) {
                mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    /**
     * 0x80 also belongs to mask 0x6a0, because prepared gates whether playing is read.
     */
    private boolean onChangeItemPrepared(androidx.lifecycle.MutableLiveData<java.lang.Boolean> ItemPrepared, int fieldId) {
        if (fieldId == PublishBr.ALL_PROPERTIES) {
            synchronized(this) {
                mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are copied and cleared under the lock. A change that lands while views are
            // being updated then sets fresh bits and schedules another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Both variables are read once into locals, so the whole pass uses one consistent pair
        // even if a setter runs meanwhile.
        com.bytedance.heycan.publish.PublishViewModel viewModel = mViewModel;
        com.bytedance.heycan.publish.editor.AudioEditViewModel item = mItem;
        // These defaults stand in for a missing view model, item or LiveData: 0, false, null, and
        // 0 (View.VISIBLE) for the visibility ints.
        boolean viewModelMediaListSizeGt1 = false;
        int itemMaxProgressValue = 0;
        int itemShowTitleVisibility = 0;
        java.lang.String itemHintValue = null;
        int itemProgressValue = 0;
        boolean itemPreparedValue = false;
        int viewModelSelectedVisibility = 0;
        java.lang.Boolean itemPlayingValue = null;
        boolean itemNotPlaying = false;
        int playButtonVisibility = 0;
        int animationVisibility = 0;

        // Mask 0x509 fires on full invalidate, a view model change, a media list change or an
        // enabled change. It rereads the list and records in the local flags 0x4000 when there is
        // more than one media, else 0x2000.
        if ((dirtyFlags & 0x509L) != 0) {
            androidx.lifecycle.MutableLiveData<java.util.ArrayList<com.bytedance.heycan.publish.data.Media>> viewModelMediaList = null;
            java.util.ArrayList<com.bytedance.heycan.publish.data.Media> mediaList = null;
            if (viewModel != null) {
                viewModelMediaList = viewModel.getMedias();
            }
            // Moves the slot-3 observer to the current list LiveData, or drops it when that is
            // null, so a replaced view model stops driving this binding.
            updateLiveDataRegistration(3, viewModelMediaList);
            if (viewModelMediaList != null) {
                mediaList = viewModelMediaList.getValue();
            }
            // A null list counts as 0 and a single media as 1, both giving false. Two or more
            // medias give true.
            viewModelMediaListSizeGt1 = (mediaList != null ? mediaList.size() : 0) > 1;
            if ((dirtyFlags & 0x509L) != 0) {
                if (viewModelMediaListSizeGt1) {
                    dirtyFlags |= 0x4000L;
                } else {
                    dirtyFlags |= 0x2000L;
                }
            }
        }
        // Mask 0x6f6 covers full invalidate, the item and every item LiveData bit. The inner masks
        // limit each read to its own dirty group.
        if ((dirtyFlags & 0x6f6L) != 0) {
            if ((dirtyFlags & 0x602L) != 0) {
                androidx.lifecycle.MutableLiveData<java.lang.Integer> itemMaxProgress = null;
                if (item != null) {
                    itemMaxProgress = item.getDurationLiveData();
                }
                updateLiveDataRegistration(1, itemMaxProgress);
                // safeUnbox turns a null value into 0, so a missing duration sets the seek bar
                // maximum to 0.
                itemMaxProgressValue = androidx.databinding.ViewDataBinding.safeUnbox(itemMaxProgress != null ? itemMaxProgress.getValue() : null);
            }
            if ((dirtyFlags & 0x604L) != 0) {
                androidx.lifecycle.MutableLiveData<java.lang.Boolean> itemShowTitle = null;
                if (item != null) {
                    itemShowTitle = item.getLongAudioLiveData();
                }
                updateLiveDataRegistration(2, itemShowTitle);
                boolean itemShowTitleValue = androidx.databinding.ViewDataBinding.safeUnbox(itemShowTitle != null ? itemShowTitle.getValue() : null);
                if ((dirtyFlags & 0x604L) != 0) {
                    dirtyFlags |= itemShowTitleValue ? 0x400000L : 0x200000L;
                }
                // The title is VISIBLE for true and GONE for false or null.
                itemShowTitleVisibility = itemShowTitleValue ? android.view.View.VISIBLE : android.view.View.GONE;
            }
            if ((dirtyFlags & 0x610L) != 0) {
                androidx.lifecycle.MutableLiveData<java.lang.String> itemHint = null;
                if (item != null) {
                    itemHint = item.getTextLiveData();
                }
                updateLiveDataRegistration(4, itemHint);
                if (itemHint != null) {
                    itemHintValue = itemHint.getValue();
                }
            }
            if ((dirtyFlags & 0x640L) != 0) {
                androidx.lifecycle.MutableLiveData<java.lang.Integer> itemProgress = null;
                if (item != null) {
                    itemProgress = item.getProgressLiveData();
                }
                updateLiveDataRegistration(6, itemProgress);
                itemProgressValue = androidx.databinding.ViewDataBinding.safeUnbox(itemProgress != null ? itemProgress.getValue() : null);
            }
            // Mask 0x6a0 fires on prepared or playing changes as well as on item and full
            // invalidate, because both visibilities derive from that pair.
            if ((dirtyFlags & 0x6a0L) != 0) {
                androidx.lifecycle.MutableLiveData<java.lang.Boolean> itemPrepared = null;
                if (item != null) {
                    itemPrepared = item.getPreparedLiveData();
                }
                updateLiveDataRegistration(7, itemPrepared);
                itemPreparedValue = androidx.databinding.ViewDataBinding.safeUnbox(itemPrepared != null ? itemPrepared.getValue() : null);
                if ((dirtyFlags & 0x6a0L) != 0) {
                    if (itemPreparedValue) {
                        // These local bits choose the later branches. 0x40000 and 0x100000 enable
                        // reading playing, so an unprepared item leaves the slot-5 registration
                        // untouched in this pass.
                        dirtyFlags |= 0x40000L | 0x100000L;
                    } else {
                        dirtyFlags |= 0x20000L | 0x80000L;
                    }
                }
            }
        }
        // Runs only when the media list holds more than one media. It then reads getEnabled,
        // registers it at slot 0, and maps true to VISIBLE and false or null to GONE.
        if ((dirtyFlags & 0x4000L) != 0) {
            androidx.lifecycle.MutableLiveData<java.lang.Boolean> viewModelSelected = null;
            if (viewModel != null) {
                viewModelSelected = viewModel.getEnabled();
            }
            updateLiveDataRegistration(0, viewModelSelected);
            boolean selected = androidx.databinding.ViewDataBinding.safeUnbox(viewModelSelected != null ? viewModelSelected.getValue() : null);
            if ((dirtyFlags & 0x4000L) != 0) {
                dirtyFlags |= selected ? 0x1000L : 0x800L;
            }
            viewModelSelectedVisibility = selected ? android.view.View.VISIBLE : android.view.View.GONE;
        }
        // the playing state is only read while the item is prepared
        if ((dirtyFlags & 0x140000L) != 0) {
            androidx.lifecycle.MutableLiveData<java.lang.Boolean> itemPlaying = null;
            if (item != null) {
                itemPlaying = item.getPlayingLiveData();
            }
            updateLiveDataRegistration(5, itemPlaying);
            if (itemPlaying != null) {
                itemPlayingValue = itemPlaying.getValue();
            }
            // itemNotPlaying is computed only under 0x40000, that is, when prepared. A null
            // playing value unboxes to false and therefore counts as not playing.
            if ((dirtyFlags & 0x40000L) != 0) {
                itemNotPlaying = !androidx.databinding.ViewDataBinding.safeUnbox(itemPlayingValue);
            }
        }
        // Final visibility for mboundView5: GONE whenever there are one or fewer medias, otherwise
        // the enabled result. For example, 3 medias with enabled true give VISIBLE, while 1 media
        // gives GONE without enabled being read.
        if ((dirtyFlags & 0x509L) != 0) {
            if (!viewModelMediaListSizeGt1) {
                viewModelSelectedVisibility = android.view.View.GONE;
            }
        } else {
            viewModelSelectedVisibility = 0;
        }
        // Prepared and not playing shows the play button (mboundView1) and hides the animation.
        // Prepared and playing does the reverse. Not prepared hides both, whatever playing holds.
        if ((dirtyFlags & 0x6a0L) != 0) {
            if (!itemPreparedValue) {
                itemNotPlaying = false;
            }
            java.lang.Boolean itemPreparedAndPlaying = itemPreparedValue ? androidx.databinding.ViewDataBinding.safeUnbox(itemPlayingValue) : false;
            if ((dirtyFlags & 0x6a0L) != 0) {
                dirtyFlags |= itemNotPlaying ? 0x10000L : 0x8000L;
            }
            playButtonVisibility = itemNotPlaying ? android.view.View.VISIBLE : android.view.View.GONE;
            boolean itemPreparedAndPlayingValue = androidx.databinding.ViewDataBinding.safeUnbox(itemPreparedAndPlaying);
            if ((dirtyFlags & 0x6a0L) != 0) {
                dirtyFlags |= itemPreparedAndPlayingValue ? 0x1000000L : 0x800000L;
            }
            animationVisibility = itemPreparedAndPlayingValue ? android.view.View.VISIBLE : android.view.View.GONE;
        }

        if ((dirtyFlags & 0x604L) != 0) {
            this.titleText.setVisibility(itemShowTitleVisibility);
        }
        // The listeners are set only on a full invalidate, since the callback objects are final
        // and never change.
        if ((dirtyFlags & 0x400L) != 0) {
            this.actionButton.setOnClickListener(mCallback4);
            this.labelSettingView.setOnClickListener(mCallback5);
            this.mboundView1.setOnClickListener(mCallback1);
            this.mboundView5.setOnClickListener(mCallback3);
            this.animationView.setOnClickListener(mCallback2);
        }
        // animationView and the play button are always written together because both come from the
        // same prepared and playing values.
        if ((dirtyFlags & 0x6a0L) != 0) {
            this.animationView.setVisibility(animationVisibility);
            this.mboundView1.setVisibility(playButtonVisibility);
        }
        if ((dirtyFlags & 0x509L) != 0) {
            this.mboundView5.setVisibility(viewModelSelectedVisibility);
        }
        if ((dirtyFlags & 0x610L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.hintText, itemHintValue);
        }
        // The maximum is applied before the progress so the progress is checked against the new
        // duration. For example, progress 120 with the maximum raised from 100 to 200 stays 120
        // rather than being clamped to 100.
        if ((dirtyFlags & 0x602L) != 0) {
            this.seekBar.setMax(itemMaxProgressValue);
        }
        if ((dirtyFlags & 0x640L) != 0) {
            androidx.databinding.adapters.SeekBarBindingAdapter.setProgress(this.seekBar, itemProgressValue);
        }
    }
    // callback impls
    @Override
    public final void onClick(int sourceId , android.view.View callbackArg_0) {
        // item
        com.bytedance.heycan.publish.editor.AudioEditViewModel item = mItem;
        // item != null
        boolean itemJavaLangObjectNull = false;

        // Each source id maps one view to one item action: 1 is the play button calling play(), 2
        // the animation calling pause(), 3 mboundView5 calling click(), 4 actionButton calling
        // start(), and 5 labelSettingView calling confirm(). mItem is read at click time, so a
        // click while no item is bound does nothing.
        switch(sourceId) {
            case 2: {
                // item != null
                itemJavaLangObjectNull = (item) != (null);
                if (itemJavaLangObjectNull) {

                    item.pause();
                }
                break;
            }
            case 5: {
                // item != null
                itemJavaLangObjectNull = (item) != (null);
                if (itemJavaLangObjectNull) {

                    item.confirm();
                }
                break;
            }
            case 1: {
                // item != null
                itemJavaLangObjectNull = (item) != (null);
                if (itemJavaLangObjectNull) {

                    item.play();
                }
                break;
            }
            case 4: {
                // item != null
                itemJavaLangObjectNull = (item) != (null);
                if (itemJavaLangObjectNull) {

                    item.start();
                }
                break;
            }
            case 3: {
                // item != null
                itemJavaLangObjectNull = (item) != (null);
                if (itemJavaLangObjectNull) {

                    item.click();
                }
                break;
            }
        }
    }
}
