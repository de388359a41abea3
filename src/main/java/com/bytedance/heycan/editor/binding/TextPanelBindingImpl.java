/*
 * Keeps the text panel's own views and its included action bar binding in step. In dirtyFlags, 0x1
 * marks a visibleState change, 0x2 an action bar change, 0x4 a new model and 0x8 a full
 * invalidation. executeBindings then sets the confirm button's bottom padding and the editor's
 * text watcher, passes the model down, and runs the action bar's pending work in the same pass.
 * invalidateAll, hasPendingBindings and setLifecycleOwner each also reach the action bar, so the
 * two bindings move together.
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

/**
 * Binds the text panel layout to a TextEditorViewModel given through setViewModel. The same model is
 * passed on to the included action bar binding, and confirm clicks arrive in onItemClick.
 */
public class TextPanelBindingImpl extends FragmentTextEditorBinding implements PositionClickListener.ItemClickCallback {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    /**
     * One TextChangeListener is created on first use and reused across passes; only the model it
     * forwards to changes.
     */
    private TextChangeListener textWatcher;
    /**
     * Starts as -1, then the constructor's invalidateAll replaces it with 8.
     */
    private long dirtyFlags = -1L;
    // views
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // listeners
    private final android.view.View.OnClickListener mCallback23;

    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(7);
        // Seven slots in total: slot 3 inside the root (slot 0) holds the binding of
        // include_text_panel_layout, which the constructor casts to ActionBarBinding.
        sIncludes.setIncludes(0, new String[]{"include_text_panel_layout"}, new int[]{3}, new int[]{R.layout.include_text_panel_layout});
        sViewsWithIds = new SparseIntArray();
        // These id-only views fill slots 4 to 6; slots 1 and 2, the editor and the confirm button,
        // come from binding tags.
        sViewsWithIds.put(R.id.edit_area, 4);
        sViewsWithIds.put(R.id.edit_view, 5);
        sViewsWithIds.put(R.id.fontList, 6);
    }

    public TextPanelBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    private TextPanelBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 2: slot 0 is visibleState and slot 1 is the included action bar
        // binding, matching onFieldChange.
        super(bindingComponent, root, 2, (android.widget.ImageView) bindings[2], (androidx.constraintlayout.widget.ConstraintLayout) bindings[4], (androidx.constraintlayout.widget.ConstraintLayout) bindings[5], (android.widget.EditText) bindings[1], (androidx.recyclerview.widget.RecyclerView) bindings[6], (com.bytedance.heycan.editor.binding.ActionBarBinding) bindings[3]);
        this.confirmButton.setTag(null);
        this.editor.setTag(null);
        mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        mboundView0.setTag(null);
        setRootTag(root);
        // listeners
        mCallback23 = new PositionClickListener(this, 1);
        // The first full pass also attaches mCallback23 to the confirm button. onItemClick does
        // not check its id 1, so any click from it confirms.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 8 satisfies every mask checked in executeBindings (0xd, 0xc, 0x8); the action bar is
            // invalidated too, so its views and listeners are rebuilt as well.
            dirtyFlags = 8L;
        }
        actionBar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // Work pending in the action bar counts here, because executeBindings runs it through
        // executeBindingsOn.
        if (actionBar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only BR.viewModel is accepted; the model is stored in the inherited state field.
        if (BR.viewModel == variableId) {
            setViewModel((com.bytedance.heycan.editor.text.TextEditorViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.bytedance.heycan.editor.text.TextEditorViewModel State) {
        this.state = State;
        synchronized (this) {
            // 0x4 re-runs the padding, watcher and action bar blocks, but not the confirm
            // listener, which needs 8.
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Forwarded so the action bar's LiveData registrations observe with the same owner;
        // without an owner its LiveData changes would not reach its views.
        actionBar.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the visibleState LiveData; slot 1 is the included ActionBarBinding, whose
        // change marks 0x2.
        switch (localFieldId) {
            case 0:
                return onRecordingChanged((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 1:
                return onPlayingChanged((com.bytedance.heycan.editor.binding.ActionBarBinding) object, fieldId);
        }
        return false;
    }

    private boolean onRecordingChanged(androidx.lifecycle.MutableLiveData<java.lang.Boolean> State, int fieldId) {
        // Only a whole-object change, BR._all, counts; other field ids return false and cause no
        // rebind.
        if (fieldId == BR._all) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onPlayingChanged(com.bytedance.heycan.editor.binding.ActionBarBinding State, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes and clears the bits under the lock, so a change during this pass schedules another
        // pass.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        float textConfirmPaddingBottom = 0;
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> visibleState = null;
        boolean visible = false;
        com.bytedance.heycan.editor.text.TextEditorViewModel state = this.state;
        TextChangeListener textViewModelOnTextChangedAndroidWidg = null;
        // 0xd covers a visibleState change, a new model or a full invalidation.
        if ((dirtyFlags & 0xdL) != 0) {

            if (state != null) {
                // read State.visibleState
                visibleState = state.getVisibleState();
            }
            // Points slot 0 at the current model's LiveData and drops any earlier registration; a
            // null model leaves it unobserved.
            updateLiveDataRegistration(0, visibleState);


            // Example: visibleState true gives text_keyboard_confirm_padding_bottom, while false
            // or null gives text_confirm_padding_bottom, read in pixels from confirmButton's
            // resources.
            if (visibleState != null) {
                // read State.visibleState.getValue()
                visible = ViewDataBinding.safeUnbox(visibleState.getValue());
            }
            if ((dirtyFlags & 0xdL) != 0) {
                if (visible) {
                    dirtyFlags |= 0x20L;
                } else {
                    dirtyFlags |= 0x10L;
                }
            }

            // read visible ? @dimen/text_keyboard_confirm_padding_bottom : @dimen/text_confirm_padding_bottom
            textConfirmPaddingBottom = visible ? confirmButton.getResources().getDimension(R.dimen.text_keyboard_confirm_padding_bottom)
                    : confirmButton.getResources().getDimension(R.dimen.text_confirm_padding_bottom);
        }
        // Runs only for a new model or a full invalidation. With no model the watcher stays null,
        // and setTextWatcher then removes any earlier one it attached.
        if ((dirtyFlags & 0xcL) != 0) {

            if (state != null) {
                // read State::onTextChanged
                textViewModelOnTextChangedAndroidWidg = (this.textWatcher == null) ? (this.textWatcher = new TextChangeListener()) : this.textWatcher;
                // For a non-null model withViewModel returns the listener itself, now forwarding
                // to this model.
                textViewModelOnTextChangedAndroidWidg = textViewModelOnTextChangedAndroidWidg.withViewModel(state);
            }
        }
        // batch finished
        if ((dirtyFlags & 0xdL) != 0) {
            // Only the bottom padding changes; the other three paddings are kept.
            androidx.databinding.adapters.ViewBindingAdapter.setPaddingBottom(this.confirmButton, textConfirmPaddingBottom);
        }
        if ((dirtyFlags & 0x8L) != 0) {
            // Attached only on a full invalidation; the listener reads this.state at click time.
            this.confirmButton.setOnClickListener(mCallback23);
        }
        if ((dirtyFlags & 0xcL) != 0) {
            // Only the afterTextChanged slot is used; the before and on slots stay null.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.editor, null, null, textViewModelOnTextChangedAndroidWidg, null);
            // Passing the model here, before executeBindingsOn, lets the action bar bind with the
            // new model in this same pass.
            this.actionBar.setState(state);
        }
        // Runs the action bar's pending work, including anything its own LiveData changes queued.
        executeBindingsOn(this.actionBar);
    }

    // callback impls
    @Override
    public final void onItemClick(int sourceId, android.view.View callbackArg0) {
        // localize variables for thread safety
        // State
        com.bytedance.heycan.editor.text.TextEditorViewModel state = this.state;
        // State != null
        boolean stateJavaLangObjectNull = false;


        // With no model set the click is dropped; otherwise the model is told to confirm.
        stateJavaLangObjectNull = (state) != (null);
        if (stateJavaLangObjectNull) {


            state.confirm();
        }
    }

    // Listener Stub Implementations
    public static class TextChangeListener implements androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged {
        /**
         * Model that receives the text; withViewModel sets it before the listener is attached.
         */
        private com.bytedance.heycan.editor.text.TextEditorViewModel value;

        @Override
        public void afterTextChanged(android.text.Editable arg0) {
            // Passes the edited text to the model after each change; value must already be set,
            // which executeBindings ensures through withViewModel.
            this.value.onTextChanged(arg0);
        }

        public TextChangeListener withViewModel(com.bytedance.heycan.editor.text.TextEditorViewModel $value) {
            this.value = $value;
            // A null model returns null instead of this, so no watcher is attached for it.
            return (($value) == null) ? null : this;
        }
    }
}
