/*
 * Binds one audio list item to an Audio object: the display name and formatted duration go into
 * two text views, and the can-import flag decides whether the imported tag button shows. A caller
 * hands over the item through setAudio or setVariable, which sets a dirty bit and asks for a
 * rebind. The binding framework later calls executeBindings, which takes and clears the dirty bits
 * under the object's lock and then writes the views. Nothing inside an Audio is observed, so a
 * change to an already bound Audio shows only after setAudio is called again.
 */
package com.bytedance.heycan.mediaselector.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.bytedance.heycan.R;
import com.bytedance.heycan.mediaselector.DataBindingIds;

public class AudioMediaItemBindingImpl extends AudioItemBinding  {

    /**
     * No included layouts, so mapBindings only has to walk this layout's own views.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots 4 to 9 of the bindings array are found by view id; slots 0 to 3 hold the layout's
        // tagged views.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.mgr_checkbox, 4);
        sViewsWithIds.put(R.id.content, 5);
        sViewsWithIds.put(R.id.iv_audio_cover, 6);
        sViewsWithIds.put(R.id.iv_audio_play, 7);
        sViewsWithIds.put(R.id.lottie_audio_play, 8);
        sViewsWithIds.put(R.id.check_box, 9);
    }
    // views
    @NonNull
    private final android.widget.FrameLayout rootLayout;
    @NonNull
    private final com.google.android.material.button.MaterialButton importedTag;

    public AudioMediaItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Ten slots cover indices 0 to 9; each is cast to a fixed view type, so the layout must
        // hold a matching view at every index.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private AudioMediaItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observable slots are registered, which is why onFieldChange has nothing to handle
        // and returns false.
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
            , (com.bytedance.heycan.ui.view.checkbox.AnimatedTextCheckBox) bindings[9]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[5]
            , (com.bytedance.heycan.ui.view.RoundImageView) bindings[6]
            , (android.widget.ImageView) bindings[7]
            , (com.airbnb.lottie.LottieAnimationView) bindings[8]
            , (com.bytedance.heycan.ui.view.checkbox.AnimatedCheckBox) bindings[4]
            );
        this.nameText.setTag(null);
        this.sizeText.setTag(null);
        this.rootLayout = (android.widget.FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.importedTag = (com.google.android.material.button.MaterialButton) bindings[3];
        this.importedTag.setTag(null);
        // Links the root view to this binding so the binding can later be found from the view.
        setRootTag(root);
        // Sets dirty bit 0x2 so the first pass writes every view, even if setAudio is never
        // called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment rather than OR, since a full rebind already covers any pending
                // 0x1 bit.
                mDirtyFlags = 0x2L;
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
        // Only the AUDIO id is accepted; any other id returns false and the variable is left
        // unset.
        if (DataBindingIds.AUDIO == variableId) {
            setAudio((com.bytedance.heycan.mediaselector.audio.Audio) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setAudio(@Nullable com.bytedance.heycan.mediaselector.audio.Audio audio) {
        this.mAudio = audio;
        synchronized(this) {
            // OR keeps a pending 0x2 bit, so a setAudio call before the first pass still gets a
            // full rebind.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(DataBindingIds.AUDIO);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and clearing together under the lock means a setAudio call during binding
            // leaves fresh bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.bytedance.heycan.mediaselector.audio.Audio audio = mAudio;
        java.lang.String audioDisplayName = null;
        java.lang.String audioDurationFormatted = null;
        boolean audioCanImport = false;
        int importedTagVisibility = 0;

        // Mask 0x3 runs this block for either a new audio (0x1) or a full rebind (0x2).
        if ((dirtyFlags & 0x3L) != 0) {
                // With a null audio both texts are set to null and audioCanImport stays false, so
                // the imported tag button is shown.
                if (audio != null) {
                    audioDisplayName = audio.getDisplayName();
                    audioDurationFormatted = audio.getDurationFormatted();
                    audioCanImport = audio.getCanImport();
                }
            if((dirtyFlags & 0x3L) != 0) {
                if(audioCanImport) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }
                // the button is hidden when the audio can be imported
                importedTagVisibility = ((audioCanImport) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        }
        // Same 0x3 mask, so views are written exactly when the values above were recomputed.
        if ((dirtyFlags & 0x3L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.nameText, audioDisplayName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.sizeText, audioDurationFormatted);
            this.importedTag.setVisibility(importedTagVisibility);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
