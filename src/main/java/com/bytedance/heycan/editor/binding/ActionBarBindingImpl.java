/*
 * Keeps the action bar views in step with a TextEditorViewModel and sends their clicks back to it.
 * Setting the model, or a change in one of its three observed Boolean LiveData, sets a bit in
 * dirtyFlags and requests a rebind. executeBindings then takes and clears those bits under the
 * lock and re-reads only the inputs whose bits are set. It writes visibility, colors and
 * drawables, and on a full invalidation it also attaches the click listeners. Each listener
 * carries a number that onItemClick maps to a model call, so every click goes through that one
 * callback.
 */
package com.bytedance.heycan.editor.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.bytedance.heycan.R;
import com.bytedance.heycan.editor.BR;
import com.bytedance.heycan.mediaselector.listener.PositionClickListener;
import com.bytedance.heycan.editor.text.TextEditorViewModel;

public class ActionBarBindingImpl extends ActionBarBinding implements PositionClickListener.ItemClickCallback {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    /**
     * Bit set of pending work: 0x1, 0x2 and 0x4 mark a change in panelExpanded, hasSelection and
     * keyboardState, 0x8 a new state, and 0x10 a full invalidation. Bits from 0x20 upward record
     * which branch each conditional took during executeBindings. The field starts as -1, but the
     * constructor's invalidateAll replaces it with 0x10.
     */
    private long dirtyFlags = -1L;
    // views
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // listeners
    private final View.OnClickListener mCallback18;
    private final View.OnClickListener mCallback19;
    private final View.OnClickListener mCallback22;
    private final View.OnClickListener mCallback20;
    private final View.OnClickListener mCallback21;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // radioGroup has no binding expression, so it is found by id and placed in slot 6 of the
        // bindings array; the other slots are filled from the views' binding tags, which the
        // constructor then clears.
        sViewsWithIds.put(R.id.radioGroup, 6);
    }

    public ActionBarBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Seven slots: 0 is the root, 1 to 5 are the play/pause, new, edit, copy and delete
        // buttons, and 6 is the radio group.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    private ActionBarBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 3 is the number of observed LiveData slots, matching registrations 0 to 2 made in
        // executeBindings.
        super(bindingComponent, root, 3, (android.widget.ImageView) bindings[1], (com.google.android.material.button.MaterialButton) bindings[4], (com.google.android.material.button.MaterialButton) bindings[5], (com.google.android.material.button.MaterialButton) bindings[3], (android.widget.LinearLayout) bindings[6], (com.google.android.material.button.MaterialButton) bindings[2]);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.playPauseButton.setTag(null);
        this.copyButton.setTag(null);
        this.deleteButton.setTag(null);
        this.editButton.setTag(null);
        this.newButton.setTag(null);
        // setRootTag stores this binding on the root view so it can be looked up from that view
        // later.
        setRootTag(root);
        // listeners
        mCallback18 = new PositionClickListener(this, 4);
        // The numbers are the sourceId values handled in onItemClick: 1 play/pause, 2 new, 3 edit,
        // 4 copy, 5 delete, following how executeBindings attaches each listener.
        mCallback19 = new PositionClickListener(this, 3);
        mCallback22 = new PositionClickListener(this, 2);
        mCallback20 = new PositionClickListener(this, 5);
        mCallback21 = new PositionClickListener(this, 1);
        // Queues the first full pass, so every view and listener is set when bindings next run.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, because 0x10 alone satisfies every mask checked in
            // executeBindings (0x19, 0x1a, 0x1c, 0x18, 0x10), so any pending bits are covered.
            dirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Only BR.state is accepted; any other id returns false, which tells the caller this
        // binding has no such variable.
        if (BR.state == variableId) {
            setState((TextEditorViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setState(@Nullable TextEditorViewModel State) {
        this.state = State;
        synchronized (this) {
            // 0x8 makes every model-dependent block in executeBindings re-read the model, but
            // listeners are not reattached, since that needs 0x10.
            dirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.state);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Case numbers are the slots passed to updateLiveDataRegistration: 0 panelExpanded
        // (handled by onPlayingChanged), 1 hasSelection, 2 keyboardState. Returning true asks the
        // base class to schedule a rebind.
        switch (localFieldId) {
            case 0:
                return onPlayingChanged((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 1:
                return onEditableChanged((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 2:
                return onRecordingChanged((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }

    private boolean onPlayingChanged(androidx.lifecycle.MutableLiveData<java.lang.Boolean> State, int fieldId) {
        // A LiveData change arrives with BR._all; any other field id is ignored and returns false,
        // so no rebind follows.
        if (fieldId == BR._all) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    /**
     * Marks slot 1, the hasSelection LiveData, so the four text buttons get their colors and icons
     * recomputed.
     */
    private boolean onEditableChanged(androidx.lifecycle.MutableLiveData<java.lang.Boolean> State, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    /**
     * Marks slot 2, keyboardState, which only affects the play/pause background.
     */
    private boolean onRecordingChanged(androidx.lifecycle.MutableLiveData<java.lang.Boolean> State, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes and clears the bits under the lock, so a change that arrives while the views are
        // being written sets fresh bits and schedules another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // These defaults hold when state or a LiveData value is null. Every flag is false, so the
        // root and playPauseButton become INVISIBLE, the icon is ic_play and the buttons take
        // their no-selection look.
        boolean playing = false;
        boolean editableValueNull = false;
        android.graphics.drawable.Drawable playPauseButtonJavaLangObjectNullPlayingValueBooleanTrue = null;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> playingGetPlaying = null;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> playing1 = null;
        android.graphics.drawable.Drawable recordingValueBooleanTrueNewButtonGetContextGetResourcesGetDrawableRDrwPlay = null;
        android.graphics.drawable.Drawable copyButtonJavaLangObjectNullCopyButtonGetContextGetResourcesGetDrawableRDcCopyEnableCopyButtonGetContextGetResourcesGetDrawableRCCopy = null;
        int playingValueBooleanTrueColorRWhite50ColorRWhite90 = 0;
        int quadLambdaGetColorRWhite50Lambda = 0;
        int value = 0;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> editableGetEditable2 = null;
        boolean playing2 = false;
        TextEditorViewModel state = this.state;
        android.graphics.drawable.Drawable deleteButtonJavaLangObjectNullDeleteButtonGetContextGetResourcesGetDrawableRDrwDcDrawableRDcDeleteEnable = null;
        boolean recordingValueBooleanTrue = false;
        android.graphics.drawable.Drawable playingValueBooleanTrueEditButtonGetContextGetResourcesGetDrawableRDrwDcDrawableRDcEditEnable = null;
        int deleteBtnPrimaryToastBackgroundColor = 0;
        int playingValueBooleanTrueColorRWhite90ColorRWhite50 = 0;
        int value1 = 0;
        // Runs when panelExpanded changed, the state was replaced or everything was invalidated;
        // the result only sets the root container's visibility.
        if ((dirtyFlags & 0x19L) != 0) {

            if (state != null) {
                // read state.panelExpanded
                playing1 = state.panelExpanded;
            }
            // Points slot 0 at the current LiveData and drops any earlier registration; a null
            // argument leaves the slot unobserved. Updates arrive only while a lifecycle owner is
            // set.
            updateLiveDataRegistration(0, playing1);


            // A missing LiveData and a null value both leave playing false, because safeUnbox
            // turns null into false.
            if (playing1 != null) {
                // read state.panelExpanded.getValue()
                playing = ViewDataBinding.safeUnbox(playing1.getValue());
            }
            if ((dirtyFlags & 0x19L) != 0) {
                if (playing) {
                    dirtyFlags |= 0x400000L;
                } else {
                    dirtyFlags |= 0x200000L;
                }
            }

            // read playing ? View.VISIBLE : View.INVISIBLE
            value1 = playing ? View.VISIBLE : View.INVISIBLE;
        }
        // Runs on a hasSelection change, a new state or a full invalidation; this single flag sets
        // the look of all four text buttons.
        if ((dirtyFlags & 0x1aL) != 0) {

            if (state != null) {
                // read state.hasSelection
                editableGetEditable2 = state.hasSelection;
            }
            updateLiveDataRegistration(1, editableGetEditable2);


            if (editableGetEditable2 != null) {
                // read state.hasSelection.getValue()
                editableValueNull = ViewDataBinding.safeUnbox(editableGetEditable2.getValue());
            }
            if ((dirtyFlags & 0x1aL) != 0) {
                if (editableValueNull) {
                    dirtyFlags |= 0x400L;
                } else {
                    dirtyFlags |= 0x200L;
                }
            }
            if ((dirtyFlags & 0x1aL) != 0) {
                if (editableValueNull) {
                    dirtyFlags |= 0x40000L;
                } else {
                    dirtyFlags |= 0x20000L;
                }
            }
            if ((dirtyFlags & 0x1aL) != 0) {
                if (editableValueNull) {
                    dirtyFlags |= 0x4000L;
                } else {
                    dirtyFlags |= 0x2000L;
                }
            }
            if ((dirtyFlags & 0x1aL) != 0) {
                if (editableValueNull) {
                    dirtyFlags |= 0x1000000L;
                } else {
                    dirtyFlags |= 0x800000L;
                }
            }
            if ((dirtyFlags & 0x1aL) != 0) {
                if (editableValueNull) {
                    dirtyFlags |= 0x10000L;
                } else {
                    dirtyFlags |= 0x8000L;
                }
            }
            if ((dirtyFlags & 0x1aL) != 0) {
                if (editableValueNull) {
                    dirtyFlags |= 0x100L;
                } else {
                    dirtyFlags |= 0x80L;
                }
            }
            if ((dirtyFlags & 0x1aL) != 0) {
                if (editableValueNull) {
                    dirtyFlags |= 0x4000000L;
                } else {
                    dirtyFlags |= 0x2000000L;
                }
            }
            if ((dirtyFlags & 0x1aL) != 0) {
                if (editableValueNull) {
                    dirtyFlags |= 0x100000L;
                } else {
                    dirtyFlags |= 0x80000L;
                }
            }

            // Example: with hasSelection true, edit, copy and delete get white_80 text and their
            // ic_radio_edit, ic_radio_copy and ic_radio_delete icons, while new gets white_50 and
            // ic_radio_new_disable. With false or null every choice flips, so only new is shown at
            // white_80.
            playingValueBooleanTrueColorRWhite90ColorRWhite50 = editableValueNull ? getColorFromResource(newButton, R.color.white_50) : getColorFromResource(newButton, R.color.white_80);
            quadLambdaGetColorRWhite50Lambda = editableValueNull ? getColorFromResource(editButton, R.color.white_80) : getColorFromResource(editButton, R.color.white_50);
            recordingValueBooleanTrueNewButtonGetContextGetResourcesGetDrawableRDrwPlay = editableValueNull ? getDrawableFromResource(newButton, R.drawable.ic_radio_new_disable) : getDrawableFromResource(newButton, R.drawable.ic_radio_new);
            playingValueBooleanTrueEditButtonGetContextGetResourcesGetDrawableRDrwDcDrawableRDcEditEnable = editableValueNull ? getDrawableFromResource(editButton, R.drawable.ic_radio_edit) : getDrawableFromResource(editButton, R.drawable.ic_radio_edit_disable);
            deleteButtonJavaLangObjectNullDeleteButtonGetContextGetResourcesGetDrawableRDrwDcDrawableRDcDeleteEnable = editableValueNull ? getDrawableFromResource(deleteButton, R.drawable.ic_radio_delete) : getDrawableFromResource(deleteButton, R.drawable.ic_radio_delete_disable);
            copyButtonJavaLangObjectNullCopyButtonGetContextGetResourcesGetDrawableRDcCopyEnableCopyButtonGetContextGetResourcesGetDrawableRCCopy = editableValueNull ? getDrawableFromResource(copyButton, R.drawable.ic_radio_copy) : getDrawableFromResource(copyButton, R.drawable.ic_radio_copy_disable);
            playingValueBooleanTrueColorRWhite50ColorRWhite90 = editableValueNull ? getColorFromResource(copyButton, R.color.white_80) : getColorFromResource(copyButton, R.color.white_50);
            deleteBtnPrimaryToastBackgroundColor = editableValueNull ? getColorFromResource(deleteButton, R.color.white_80) : getColorFromResource(deleteButton, R.color.white_50);
        }
        // Runs on a keyboardState change, a new state or a full invalidation, and only picks the
        // play/pause background.
        if ((dirtyFlags & 0x1cL) != 0) {

            if (state != null) {
                // read state.keyboardState
                playingGetPlaying = state.keyboardState;
            }
            updateLiveDataRegistration(2, playingGetPlaying);


            if (playingGetPlaying != null) {
                // read state.keyboardState.getValue()
                recordingValueBooleanTrue = ViewDataBinding.safeUnbox(playingGetPlaying.getValue());
            }
            if ((dirtyFlags & 0x1cL) != 0) {
                if (recordingValueBooleanTrue) {
                    dirtyFlags |= 0x40L;
                } else {
                    dirtyFlags |= 0x20L;
                }
            }

            // true shows ic_pause and false or null shows ic_play; onItemClick negates the same
            // value to toggle it.
            playPauseButtonJavaLangObjectNullPlayingValueBooleanTrue = recordingValueBooleanTrue ? getDrawableFromResource(playPauseButton, R.drawable.ic_pause) : getDrawableFromResource(playPauseButton, R.drawable.ic_play);
        }
        // state.enabled is a plain field, not LiveData, so nothing observes it. A change shows
        // only after setState or invalidateAll sets 0x8 or 0x10.
        if ((dirtyFlags & 0x18L) != 0) {

            if (state != null) {
                // read state.enabled
                playing2 = state.enabled;
            }

            if ((dirtyFlags & 0x18L) != 0) {
                if (playing2) {
                    dirtyFlags |= 0x1000L;
                } else {
                    dirtyFlags |= 0x800L;
                }
            }

            // read state.enabled ? View.VISIBLE : View.INVISIBLE
            value = playing2 ? View.VISIBLE : View.INVISIBLE;
        }
        // batch finished
        if ((dirtyFlags & 0x19L) != 0) {
            // The root follows panelExpanded: VISIBLE when true, otherwise INVISIBLE, which hides
            // the container but keeps its layout space.
            this.mboundView0.setVisibility(value1);
        }
        if ((dirtyFlags & 0x1cL) != 0) {
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.playPauseButton, playPauseButtonJavaLangObjectNullPlayingValueBooleanTrue);
        }
        if ((dirtyFlags & 0x18L) != 0) {
            // This follows state.enabled, separate from the root's panelExpanded visibility, so
            // the button shows only when both are true.
            this.playPauseButton.setVisibility(value);
        }
        // Only a full invalidation attaches listeners. They read this.state at click time, so a
        // later setState needs no new listeners.
        if ((dirtyFlags & 0x10L) != 0) {
            this.playPauseButton.setOnClickListener(mCallback21);
            this.copyButton.setOnClickListener(mCallback18);
            this.deleteButton.setOnClickListener(mCallback20);
            this.editButton.setOnClickListener(mCallback19);
            this.newButton.setOnClickListener(mCallback22);
        }
        if ((dirtyFlags & 0x1aL) != 0) {
            this.copyButton.setTextColor(playingValueBooleanTrueColorRWhite50ColorRWhite90);
            // setDrawableTop places each icon above the button text.
            androidx.databinding.adapters.TextViewBindingAdapter.setDrawableTop(this.copyButton, copyButtonJavaLangObjectNullCopyButtonGetContextGetResourcesGetDrawableRDcCopyEnableCopyButtonGetContextGetResourcesGetDrawableRCCopy);
            this.deleteButton.setTextColor(deleteBtnPrimaryToastBackgroundColor);
            androidx.databinding.adapters.TextViewBindingAdapter.setDrawableTop(this.deleteButton, deleteButtonJavaLangObjectNullDeleteButtonGetContextGetResourcesGetDrawableRDrwDcDrawableRDcDeleteEnable);
            this.editButton.setTextColor(quadLambdaGetColorRWhite50Lambda);
            androidx.databinding.adapters.TextViewBindingAdapter.setDrawableTop(this.editButton, playingValueBooleanTrueEditButtonGetContextGetResourcesGetDrawableRDrwDcDrawableRDcEditEnable);
            this.newButton.setTextColor(playingValueBooleanTrueColorRWhite90ColorRWhite50);
            androidx.databinding.adapters.TextViewBindingAdapter.setDrawableTop(this.newButton, recordingValueBooleanTrueNewButtonGetContextGetResourcesGetDrawableRDrwPlay);
        }
    }

    // callback impls
    @Override
    public final void onItemClick(int sourceId, android.view.View callbackArg0) {
        // localize variables for thread safety
        // state
        com.bytedance.heycan.editor.text.TextEditorViewModel state = this.state;
        // state.keyboardState
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> playing = null;


        // state != null
        boolean stateJavaLangObjectNull = false;


        // A click while no model is set does nothing.
        stateJavaLangObjectNull = (state) != (null);
        if (stateJavaLangObjectNull) {

            switch (sourceId) {
                case 1: {
                    // Play/pause toggles: the current keyboardState value is negated and passed to
                    // onPlayStateChanged. A missing LiveData skips the call.
                    playing = state.keyboardState;
                    if (playing != null) {
                        state.onPlayStateChanged(!playing.getValue());
                    }
                    break;
                }
                // The menu buttons map to fixed indices: new 1, edit 2, copy 3, delete 4,
                // following the numbers given to their listeners in the constructor.
                case 2: {
                    state.onMenuClick(1);
                    break;
                }
                case 3: {
                    state.onMenuClick(2);
                    break;
                }
                case 4: {
                    state.onMenuClick(3);
                    break;
                }
                case 5: {
                    state.onMenuClick(4);
                    break;
                }
                // Any other sourceId is ignored.
                default:
                    break;
            }
        }
    }
}
