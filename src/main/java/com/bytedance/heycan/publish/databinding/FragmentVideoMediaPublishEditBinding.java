/*
 * Binds the video edit page's layout to the page's VideoEditViewModel (item) and the screen's
 * PublishViewModel (state). All five clickable views get an OnClickCallback carrying a numeric
 * source id, and onClick turns that id into a call on the current item. The item's playing and
 * position LiveData and the state's enabled and medias LiveData sit in observed slots 0 to 3.
 * executeBindings uses three masks, so each change redraws only the play icon, the position text
 * or the delete button.
 */
package com.bytedance.heycan.publish.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import com.bytedance.heycan.R;
import com.bytedance.heycan.publish.PublishBr;
import com.bytedance.heycan.publish.PublishViewModel;
import com.bytedance.heycan.publish.binding.listener.OnClickCallback;
import com.bytedance.heycan.publish.data.Media;
import com.bytedance.heycan.publish.editor.VideoEditViewModel;

import java.util.ArrayList;

/**
 * Binds fragment_video_media_publish_edit. The play button toggles playback and shows the pause
 * icon while playing, the position text follows item.position, the cover button asks for a cover,
 * the edit button opens the editor and the delete button removes the page; it shows only while
 * adding and deleting is enabled and more than one media is left. Dirty bits: 0x1 to 0x8 are the
 * observed LiveData fields (ids 0 to 3), 0x10 the item, 0x20 the state, 0x40 a full rebind.
 */
public class FragmentVideoMediaPublishEditBinding extends FragmentVideoMediaPublishEditBindingBase implements OnClickCallback.Listener {

    /**
     * Ids for slots 5 to 12; slots 1 to 4 are the bound views, whose tags the constructor clears
     * once they are taken.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.video_layout, 5);
        sViewsWithIds.put(R.id.editor_container, 6);
        sViewsWithIds.put(R.id.seek_bar, 7);
        sViewsWithIds.put(R.id.cover_image, 8);
        sViewsWithIds.put(R.id.card_layout, 9);
        sViewsWithIds.put(R.id.current_duration_text, 10);
        sViewsWithIds.put(R.id.edit, 11);
        sViewsWithIds.put(R.id.label_setting_view, 12);
    }

    private final ImageView playButton;
    private final TextView positionText;
    private final ImageView deleteButton;

    public FragmentVideoMediaPublishEditBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, null, sViewsWithIds));
    }

    private FragmentVideoMediaPublishEditBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 4 is the number of observed LiveData slots, matching the 0 to 3 range that onFieldChange
        // accepts.
        super(bindingComponent, root, 4
            , (android.view.ViewGroup) bindings[5]
            , (android.view.ViewGroup) bindings[6]
            , (android.widget.SeekBar) bindings[7]
            , (ImageView) bindings[8]
            , (android.view.ViewGroup) bindings[9]
            , (TextView) bindings[10]);
        ((View) bindings[0]).setTag(null);
        playButton = (ImageView) bindings[1];
        playButton.setTag(null);
        positionText = (TextView) bindings[2];
        positionText.setTag(null);
        ((View) bindings[3]).setTag(null);
        deleteButton = (ImageView) bindings[4];
        deleteButton.setTag(null);
        // The second argument is the id onClick switches on: 1 play, 2 the view in slot 3, 3 edit,
        // 4 delete, 5 label setting view.
        playButton.setOnClickListener(new OnClickCallback(this, 1));
        ((View) bindings[3]).setOnClickListener(new OnClickCallback(this, 2));
        ((View) bindings[11]).setOnClickListener(new OnClickCallback(this, 3));
        deleteButton.setOnClickListener(new OnClickCallback(this, 4));
        ((View) bindings[12]).setOnClickListener(new OnClickCallback(this, 5));
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void onClick(int sourceId, View view) {
        // The item is read at click time, so a click before setItem, or after item is set to null,
        // does nothing; an id outside 1 to 5 falls through the switch.
        VideoEditViewModel item = mItem;
        if (item == null) {
            return;
        }
        switch (sourceId) {
            case 1:
                item.togglePlay();
                break;
            case 2:
                item.emitCover();
                break;
            case 3:
                item.start();
                break;
            case 4:
                item.click();
                break;
            case 5:
                item.confirm();
                break;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x40 alone gives a full pass because each of the three masks below contains it.
            mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    /**
     * item and state have no ids among PublishBr's, so they are set through their setters only.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    public void setItem(@Nullable VideoEditViewModel item) {
        this.mItem = item;
        synchronized (this) {
            // 0x10 is in masks 0x51 and 0x52, so a new item re-registers playing and position and
            // redraws both views.
            mDirtyFlags |= 0x10L;
        }
        super.requestRebind();
    }

    @Override
    public void setState(@Nullable PublishViewModel state) {
        this.mState = state;
        synchronized (this) {
            // 0x20 is only in mask 0x6c, the delete-button block.
            mDirtyFlags |= 0x20L;
        }
        super.requestRebind();
    }

    /**
     * Any change of an observed LiveData (reported as ALL_PROPERTIES) marks its bit.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Rejecting slots outside 0 to 3 keeps the shift below to bits 0x1 through 0x8.
        if (fieldId != PublishBr.ALL_PROPERTIES || localFieldId < 0 || localFieldId > 3) {
            return false;
        }
        synchronized (this) {
            mDirtyFlags |= 1L << localFieldId;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            // Clearing under the lock lets a change during this pass set bits for the next one.
            mDirtyFlags = 0;
        }
        VideoEditViewModel item = mItem;
        PublishViewModel state = mState;

        // Full, item and playing bits; a playing change sets only 0x1 and redraws only the icon.
        if ((dirtyFlags & 0x51L) != 0) {
            MutableLiveData<Boolean> playing = item != null ? item.getPlaying() : null;
            updateLiveDataRegistration(0, playing);
            // A null item or value counts as not playing and shows the play icon.
            boolean isPlaying = safeUnbox(playing != null ? playing.getValue() : null);
            playButton.setImageResource(isPlaying ? R.drawable.ic_video_pause : R.drawable.ic_video_play);
        }
        if ((dirtyFlags & 0x52L) != 0) {
            MutableLiveData<Long> position = item != null ? item.getPosition() : null;
            updateLiveDataRegistration(1, position);
            // With no item the text keeps its last value, since formatting needs the item; a null
            // position value is still passed to formatTime.
            if (item != null) {
                positionText.setText(item.formatTime(position != null ? position.getValue() : null));
            }
        }
        // Full, state, enabled and medias bits; a new medias list re-reads both values.
        if ((dirtyFlags & 0x6cL) != 0) {
            MutableLiveData<Boolean> enabled = state != null ? state.getEnabled() : null;
            MutableLiveData<ArrayList<Media>> medias = state != null ? state.getMedias() : null;
            updateLiveDataRegistration(2, enabled);
            updateLiveDataRegistration(3, medias);
            ArrayList<Media> list = medias != null ? medias.getValue() : null;
            // Enabled true with three medias shows the button; one media, a null list or enabled
            // unset hides it.
            boolean deletable = safeUnbox(enabled != null ? enabled.getValue() : null)
                && list != null && list.size() > 1;
            deleteButton.setVisibility(deletable ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Replaced by invalidateAll, because the constructor body runs after this initializer.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;
}
