/*
 * Keeps the media selector screen in step with a MediaSelectorViewModel. setViewModel,
 * invalidateAll and the four LiveData handlers only record bits in dirtyFlags and request a
 * rebind. executeBindings later snapshots and clears those bits, reads only the view model values
 * whose bits are set, and re-registers the LiveData it reads. It then writes the album name, the
 * title text and its visibility, the tab group visibility, the add button state and label, and the
 * visibility of the selected list views. Clicks on the close button, album chip and add button
 * reach onItemClick through PositionClickListener, which forwards them to the view model.
 */
package com.bytedance.heycan.mediaselector.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.bytedance.heycan.R;
import com.bytedance.heycan.mediaselector.DataBindingIds;
import com.bytedance.heycan.mediaselector.listener.PositionClickListener;
import com.bytedance.heycan.ui.view.RoundLinearLayout;

import kotlin.Pair;

/**
 * The class is its own click callback, so each PositionClickListener carries only a source id and
 * onItemClick picks the action.
 */
public class MediaSelectorBindingImpl extends MediaSelectorBinding implements PositionClickListener.ItemClickCallback {

  @Nullable
  private static final IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // Maps layout ids to binding slots 10 to 19. Slots 0 to 9 are absent from this table; the
    // constructor reads them as the root, close, album chip, album name, tab group, add button,
    // title, overlay, bottom divider and selected list.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.header_layout, 10);
    sViewsWithIds.put(R.id.arrow_image, 11);
    sViewsWithIds.put(R.id.div, 12);
    sViewsWithIds.put(R.id.tab_photo, 13);
    sViewsWithIds.put(R.id.tab_video, 14);
    sViewsWithIds.put(R.id.tab_gif, 15);
    sViewsWithIds.put(R.id.bottom_bar, 16);
    sViewsWithIds.put(R.id.classify_viewPager, 17);
    sViewsWithIds.put(R.id.album_list_frame, 18);
    sViewsWithIds.put(R.id.preview_frame, 19);
  }

  // views
  @NonNull
  private final ConstraintLayout rootLayout;

  @NonNull
  private final RoundLinearLayout albumChip;

  @NonNull
  private final TextView titleText;

  /**
   * bottomDivider is slot 8 and is a different view from the public divider field, which is slot
   * 12 (R.id.div); only bottomDivider has its visibility bound here.
   */
  @NonNull
  private final View bottomDivider;

  /**
   * The three listeners are created once in the constructor and attached only on a full rebind
   * (bit 0x20), so replacing the view model does not recreate them; onItemClick reads
   * this.viewModel at click time instead.
   */
  @Nullable
  private final View.OnClickListener addClickListener;

  @Nullable
  private final View.OnClickListener backClickListener;

  @Nullable
  private final View.OnClickListener albumClickListener;

  // bits 0-3: observed LiveData, bit 4: viewModel, bit 5: full rebind; higher bits record evaluated conditions
  private long dirtyFlags = -1L;

  public MediaSelectorBindingImpl(DataBindingComponent _bindingComponent, View _root) {
    // 20 is one past the highest slot, 19, so mapBindings returns an array indexed 0 to 19.
    this(_bindingComponent, _root, mapBindings(_bindingComponent, _root, 20, sIncludes, sViewsWithIds));
  }

  private MediaSelectorBindingImpl(DataBindingComponent _bindingComponent, View _root,
      Object[] _bindings) {
    // 4 is the number of LiveData slots that onFieldChange handles. Each cast relies on a fixed
    // slot number, so reordering sViewsWithIds without updating these indexes would cast the wrong
    // view.
    super(_bindingComponent, _root, 4, (com.google.android.material.button.MaterialButton) _bindings[5],
        (android.widget.FrameLayout) _bindings[18], (android.widget.ImageView) _bindings[11],
        (androidx.constraintlayout.widget.ConstraintLayout) _bindings[16],
        (androidx.viewpager.widget.ViewPager) _bindings[17], (com.bytedance.heycan.ui.view.MaterialIconButton) _bindings[1],
        (android.view.View) _bindings[12], (android.widget.FrameLayout) _bindings[10],
        (android.widget.FrameLayout) _bindings[19], (android.widget.RadioGroup) _bindings[4],
        (android.view.View) _bindings[7], (androidx.recyclerview.widget.RecyclerView) _bindings[9],
        (android.widget.RadioButton) _bindings[13], (android.widget.RadioButton) _bindings[14],
        (android.widget.RadioButton) _bindings[15], (android.widget.TextView) _bindings[3]);

    // Only views from slots 0 to 9, which sViewsWithIds does not list, have their tags cleared;
    // the id-mapped views in slots 10 to 19 keep theirs.
    this.addButton.setTag(null);

    this.close.setTag(null);

    this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) _bindings[0];
    this.rootLayout.setTag(null);

    this.albumChip = (com.bytedance.heycan.ui.view.RoundLinearLayout) _bindings[2];
    this.albumChip.setTag(null);

    this.titleText = (android.widget.TextView) _bindings[6];
    this.titleText.setTag(null);

    this.bottomDivider = (android.view.View) _bindings[8];
    this.bottomDivider.setTag(null);

    this.tabGroup.setTag(null);

    this.overlayView.setTag(null);

    this.selectedListView.setTag(null);

    this.albumName.setTag(null);

    setRootTag(_root);
    // listeners
    this.backClickListener = new PositionClickListener(this, 1);
    // Source ids are 1 for the back button, 2 for the album chip and 3 for the add button.
    // onItemClick switches on these same numbers.
    this.addClickListener = new PositionClickListener(this, 3);
    this.albumClickListener = new PositionClickListener(this, 2);
    // The initial -1 is replaced by 0x20 alone, and every mask tested in executeBindings includes
    // 0x20, so the first pass runs every branch, including the one that attaches the listeners.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // This is an assignment, not an OR, so earlier bits are dropped; nothing is lost because
      // 0x20 already selects every branch.
      dirtyFlags = 0x20L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      // Condition bits above 0x20 are written only to the local copy in executeBindings, so after
      // construction a non-zero field means that one of bits 0 to 5 is waiting.
      if (dirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // Only the view model variable is accepted; any other id returns false and changes nothing.
    if (DataBindingIds.VIEW_MODEL == variableId) {
      setViewModel((com.bytedance.heycan.mediaselector.MediaSelectorViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewModel(@Nullable com.bytedance.heycan.mediaselector.MediaSelectorViewModel viewModel) {
    // The field is written first and bit 0x10 afterwards. executeBindings reads this.viewModel
    // when it runs, so several setViewModel calls before one pass end in the last model assigned.
    this.viewModel = viewModel;
    synchronized(this) {
      dirtyFlags |= 0x10L;
    }
    notifyPropertyChanged(DataBindingIds.VIEW_MODEL);
    // The views change only when executeBindings runs after requestRebind, not inside this method.
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // These slot numbers must match those given to updateLiveDataRegistration: 0 currentDir, 1
    // currentTab, 2 tips, 3 selectedMedia.
    switch (localFieldId) {
      case 0 :
        return onMediaDirChanged((androidx.lifecycle.MutableLiveData<kotlin.Pair<com.bytedance.heycan.mediaselector.media.MediaDir, java.lang.Boolean>>) object, fieldId);
      case 1 :
        return onPositionChanged((androidx.lifecycle.MutableLiveData<java.lang.Integer>) object, fieldId);
      case 2 :
        return onTitleChanged((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
      case 3 :
        return onMediaListChanged((androidx.lifecycle.MutableLiveData<java.util.List<com.bytedance.heycan.mediaselector.media.Media>>) object, fieldId);
    }
    return false;
  }
  /**
   * Each handler marks its bit (0x1 here, then 0x2, 0x4 and 0x8 below) only when fieldId is
   * DataBindingIds.ALL and returns true to report the change; any other fieldId returns false and
   * marks nothing.
   */
  private boolean onMediaDirChanged(androidx.lifecycle.MutableLiveData<kotlin.Pair<com.bytedance.heycan.mediaselector.media.MediaDir, java.lang.Boolean>> liveData, int fieldId) {
    if (fieldId == DataBindingIds.ALL) {
      synchronized(this) {
          dirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }
  private boolean onPositionChanged(androidx.lifecycle.MutableLiveData<java.lang.Integer> liveData, int fieldId) {
    if (fieldId == DataBindingIds.ALL) {
      synchronized(this) {
          dirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }
  private boolean onTitleChanged(androidx.lifecycle.MutableLiveData<java.lang.String> liveData, int fieldId) {
    if (fieldId == DataBindingIds.ALL) {
      synchronized(this) {
          dirtyFlags |= 0x4L;
      }
      return true;
    }
    return false;
  }
  private boolean onMediaListChanged(androidx.lifecycle.MutableLiveData<java.util.List<com.bytedance.heycan.mediaselector.media.Media>> liveData, int fieldId) {
    if (fieldId == DataBindingIds.ALL) {
      synchronized(this) {
          dirtyFlags |= 0x8L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    // The field is copied and zeroed under the lock, so a change that arrives while views are
    // being written sets bits in the cleared field and leads to another pass instead of being
    // lost.
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    // Every value starts at its empty default: with no view model, strings stay null, counts 0 and
    // flags false, and the writes below still run and reset the views.
    boolean viewModelSelectedMediaListSizeGreaterThan0 = false;
    java.lang.String javaLangStringFormatViewAddButtonResourcesGetStringRStringAddFormatViewModelSelectedMediaSizeJavaLangObjectViewModelSelectedMediaSize = null;
    java.lang.String viewModelCurrentDirValueAFirstValue = null;
    int tabCount = 0;
    boolean showTabs = false;
    int tabGroupVisibility = 0;
    boolean viewModelSelectedMediaListSizeEq0 = false;
    // The view model is read once into a local, so one pass works on one model even if
    // setViewModel runs during it.
    com.bytedance.heycan.mediaselector.MediaSelectorViewModel viewModel = this.viewModel;
    java.lang.String viewModelTipsValue = null;
    androidx.lifecycle.MutableLiveData<java.util.List<com.bytedance.heycan.mediaselector.media.Media>> viewModelSelectedMedia = null;
    java.util.ArrayList<java.lang.Integer> viewModelMediaTypes = null;
    int viewModelSelectedMediaListSize = 0;
    java.util.List<com.bytedance.heycan.mediaselector.media.Media> viewModelSelectedMediaListValue = null;
    androidx.lifecycle.MutableLiveData<Pair<com.bytedance.heycan.mediaselector.media.MediaDir,java.lang.Boolean>> viewModelCurrentDir = null;
    int currentTabMediaType = 0;
    java.util.ArrayList<java.lang.Integer> viewModelTipsShowTabs = null;
    androidx.lifecycle.MutableLiveData<java.lang.Integer> viewModelCurrentTab = null;
    Pair<com.bytedance.heycan.mediaselector.media.MediaDir,java.lang.Boolean> viewModelCurrentDirValue = null;
    java.lang.Integer viewModelCurrentTabValue = null;
    int currentTabIndex = 0;
    boolean showTips = false;
    int viewModelTitleViewVISIBLEViewGONE = 0;
    androidx.lifecycle.MutableLiveData<java.lang.String> viewModelTips = null;
    com.bytedance.heycan.mediaselector.media.MediaDir viewModelCurrentDirValueAFirst = null;
    boolean addEnabled = false;
    java.lang.String javaLangStringFormatViewAddButtonResourcesGetStringRStringAddFormatViewModelSelectedMediaSizeJavaLangObjectViewModelSelectedMediaSizeViewAddButtonResourcesGetStringRStringAdd = null;
    int bottomDividerViewModelSelectedMediaListSizeEq0ViewVISIBLEViewGONE = 0;

    // In the album name chain each step is skipped when the previous value is null, so a missing
    // view model, LiveData, pair or directory leaves the name null.
    if ((dirtyFlags & 0x31L) != 0) {



        if (viewModel != null) {
          // read viewModel.currentDir
          viewModelCurrentDir = viewModel.getCurrentDir();
        }
        // Registration runs even when viewModelCurrentDir is null, so slot 0 follows whatever
        // LiveData the current view model returns.
        updateLiveDataRegistration(0, viewModelCurrentDir);


        if (viewModelCurrentDir != null) {
          // read viewModel.currentDir.getValue()
          viewModelCurrentDirValue = viewModelCurrentDir.getValue();
        }


        if (viewModelCurrentDirValue != null) {
          // read viewModel.currentDir.getValue().getFirst()
          viewModelCurrentDirValueAFirst = viewModelCurrentDirValue.getFirst();
        }


        // getName is called only on a non-null first element; the Boolean half of the pair is not
        // read here.
        if (viewModelCurrentDirValueAFirst != null) {
          // read viewModel.currentDir.getValue().getFirst().name
          viewModelCurrentDirValueAFirstValue = viewModelCurrentDirValueAFirst.getName();
        }
    }
    // mediaTypes is a plain list, not LiveData. The tab group refreshes only when the view
    // model is set or everything is invalidated (mask 0x30).
    if ((dirtyFlags & 0x30L) != 0) {



        if (viewModel != null) {
          // read viewModel.mediaTypes
          viewModelMediaTypes = viewModel.getMediaTypes();
        }


        // A null list counts as size 0. The tab group shows only with two or more media types.
        if (viewModelMediaTypes != null) {
          // read viewModel.mediaTypes.size()
          tabCount = viewModelMediaTypes.size();
        }


        // read viewModel.mediaTypes.size() > 1
        showTabs = (tabCount) > (1);
        // The bit is written to the local copy only. For example, three media types give tabCount
        // 3, set 0x80 and make the tab group VISIBLE; a single type gives 0x40 and GONE.
        if((dirtyFlags & 0x30L) != 0) {
          if(showTabs) {
                dirtyFlags |= 0x80L;
          }
          else {
                dirtyFlags |= 0x40L;
          }
        }


        // read viewModel.mediaTypes.size() > 1 ? View.VISIBLE : View.GONE
        tabGroupVisibility = ((showTabs) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
    }
    // 0x32 adds the currentTab bit. tipsShowTabs itself is not observed, so changing it
    // alone leaves the title visibility as it was.
    if ((dirtyFlags & 0x32L) != 0) {



        // Both tipsShowTabs and currentTab are fetched because the title's visibility checks the
        // current tab's media type against the tips list.
        if (viewModel != null) {
          // read viewModel.tipsShowTabs
          viewModelTipsShowTabs = viewModel.getTipsShowTabs();
        }
        if (viewModel != null) {
          // read viewModel.currentTab
          viewModelCurrentTab = viewModel.getCurrentTab();
        }
        // Slot 1 is registered again on each pass through this branch, so after a view model
        // change it tracks the new model's currentTab.
        updateLiveDataRegistration(1, viewModelCurrentTab);


        // A null currentTab value unboxes to 0 through safeUnbox, so getMediaTypeAt is then called
        // with 0.
        if (viewModelCurrentTab != null) {
          // read viewModel.currentTab.getValue()
          viewModelCurrentTabValue = viewModelCurrentTab.getValue();
        }


        // read ViewDataBinding.safeUnbox(viewModel.currentTab.getValue())
        currentTabIndex = ViewDataBinding.safeUnbox(viewModelCurrentTabValue);


        // read viewModel.getMediaTypeAt(viewModel.currentTab.getValue())
        currentTabMediaType = viewModel != null ? viewModel.getMediaTypeAt(currentTabIndex) : currentTabMediaType;


        // read viewModel.tipsShowTabs.contains(viewModel.getMediaTypeAt(viewModel.currentTab.getValue()))
        showTips = viewModelTipsShowTabs != null ? viewModelTipsShowTabs.contains(currentTabMediaType) : false;
        // The title shows only when tipsShowTabs contains getMediaTypeAt(currentTab). With a
        // null viewModel it is always hidden.
        if((dirtyFlags & 0x32L) != 0) {
          // Example: if currentTab holds 1 and tipsShowTabs contains getMediaTypeAt(1), 0x200 is
          // set and the title becomes VISIBLE; otherwise 0x100 is set and the title becomes GONE.
          if(showTips) {
                dirtyFlags |= 0x200L;
          }
          else {
                dirtyFlags |= 0x100L;
          }
        }


        // read viewModel.tipsShowTabs.contains(viewModel.getMediaTypeAt(viewModel.currentTab.getValue())) ? View.VISIBLE : View.GONE
        viewModelTitleViewVISIBLEViewGONE = ((showTips) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
    }
    // Tips text has its own mask 0x34, so a tips change rewrites the title text without
    // recomputing the tabs or the selection.
    if ((dirtyFlags & 0x34L) != 0) {



        if (viewModel != null) {
          // read viewModel.tips
          viewModelTips = viewModel.getTips();
        }
        updateLiveDataRegistration(2, viewModelTips);


        if (viewModelTips != null) {
          // read viewModel.tips.getValue()
          viewModelTipsValue = viewModelTips.getValue();
        }
    }
    // The selected media count drives the add button and three views; a null view model, LiveData
    // or list is counted as 0.
    if ((dirtyFlags & 0x38L) != 0) {



        if (viewModel != null) {
          // read viewModel.selectedMedia
          viewModelSelectedMedia = viewModel.getSelectedMedia();
        }
        updateLiveDataRegistration(3, viewModelSelectedMedia);


        if (viewModelSelectedMedia != null) {
          // read viewModel.selectedMedia.getValue()
          viewModelSelectedMediaListValue = viewModelSelectedMedia.getValue();
        }


        if (viewModelSelectedMediaListValue != null) {
          // read viewModel.selectedMedia.getValue().size()
          viewModelSelectedMediaListSize = viewModelSelectedMediaListValue.size();
        }


        // read (viewModel.selectedMedia.getValue().size()) != (0)
        addEnabled = (viewModelSelectedMediaListSize) != (0);


        // read (viewModel.selectedMedia.getValue().size()) > (0)
        viewModelSelectedMediaListSizeGreaterThan0 = (viewModelSelectedMediaListSize) > (0);


        // read (viewModel.selectedMedia.getValue().size()) == (0)
        viewModelSelectedMediaListSizeEq0 = (viewModelSelectedMediaListSize) == (0);
        // 0x800 and 0x400 record whether the size is 0. 0x2000 and 0x1000 record whether it is
        // above 0, and 0x2000 is what later allows the formatted label to be built.
        if((dirtyFlags & 0x38L) != 0) {
          if(viewModelSelectedMediaListSizeEq0) {
                dirtyFlags |= 0x800L;
          }
          else {
                dirtyFlags |= 0x400L;
          }
        }
        if((dirtyFlags & 0x38L) != 0) {
          if(viewModelSelectedMediaListSizeGreaterThan0) {
                dirtyFlags |= 0x2000L;
          }
          else {
                dirtyFlags |= 0x1000L;
          }
        }


        // read (viewModel.selectedMedia.getValue().size()) == (0) ? View.GONE : View.VISIBLE
        bottomDividerViewModelSelectedMediaListSizeEq0ViewVISIBLEViewGONE = ((viewModelSelectedMediaListSizeEq0) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
    }

    // Example: with 3 selected items 0x2000 is set and the label is add_format formatted with 3;
    // with 0 items no formatting happens and the label is the plain add string.
    if ((dirtyFlags & 0x38L) != 0) {



        // String.format runs only when 0x2000 was set above in this pass, that is, when the count
        // is above 0.
        if ((dirtyFlags & 0x2000L) != 0) {
          // read String.format(addButton.getResources().getString(R.string.add_format), viewModel.selectedMedia.getValue().size())
          javaLangStringFormatViewAddButtonResourcesGetStringRStringAddFormatViewModelSelectedMediaSizeJavaLangObjectViewModelSelectedMediaSize = java.lang.String.format(addButton.getResources().getString(R.string.add_format), viewModelSelectedMediaListSize);
        }
        // read (viewModel.selectedMedia.getValue().size()) > (0) ? String.format(addButton.getResources().getString(R.string.add_format), viewModel.selectedMedia.getValue().size()) : addButton.getResources().getString(R.string.add)
        javaLangStringFormatViewAddButtonResourcesGetStringRStringAddFormatViewModelSelectedMediaSizeJavaLangObjectViewModelSelectedMediaSizeViewAddButtonResourcesGetStringRStringAdd = viewModelSelectedMediaListSizeGreaterThan0 ? javaLangStringFormatViewAddButtonResourcesGetStringRStringAddFormatViewModelSelectedMediaSizeJavaLangObjectViewModelSelectedMediaSize : addButton.getResources().getString(R.string.add);
    }

    // One visibility value serves bottomDivider, overlayView and selectedListView, so all three
    // show or hide together. The button is enabled only when at least one item is selected.
    if ((dirtyFlags & 0x38L) != 0) {

        this.addButton.setEnabled(addEnabled);
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.addButton, javaLangStringFormatViewAddButtonResourcesGetStringRStringAddFormatViewModelSelectedMediaSizeJavaLangObjectViewModelSelectedMediaSizeViewAddButtonResourcesGetStringRStringAdd);
        this.bottomDivider.setVisibility(bottomDividerViewModelSelectedMediaListSizeEq0ViewVISIBLEViewGONE);
        this.overlayView.setVisibility(bottomDividerViewModelSelectedMediaListSizeEq0ViewVISIBLEViewGONE);
        this.selectedListView.setVisibility(bottomDividerViewModelSelectedMediaListSizeEq0ViewVISIBLEViewGONE);
    }
    // Listeners are attached only on the full-rebind bit, which invalidateAll sets.
    if ((dirtyFlags & 0x20L) != 0) {

        this.addButton.setOnClickListener(addClickListener);
        this.close.setOnClickListener(backClickListener);
        this.albumChip.setOnClickListener(albumClickListener);
    }
    if ((dirtyFlags & 0x34L) != 0) {

        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, viewModelTipsValue);
    }
    // Title text and title visibility use separate masks: tips changes the text, and currentTab
    // changes the visibility.
    if ((dirtyFlags & 0x32L) != 0) {

        this.titleText.setVisibility(viewModelTitleViewVISIBLEViewGONE);
    }
    if ((dirtyFlags & 0x30L) != 0) {

        this.tabGroup.setVisibility(tabGroupVisibility);
    }
    // The album name uses mask 0x31: a currentDir change or a new view model rewrites it, and a
    // broken chain sets null text.
    if ((dirtyFlags & 0x31L) != 0) {

        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.albumName, viewModelCurrentDirValueAFirstValue);
    }
  }
  // callback impls
  @Override
  public final void onItemClick(int sourceId, android.view.View callbackArg_0) {
    // localize variables for thread safety
    // viewModel
    com.bytedance.heycan.mediaselector.MediaSelectorViewModel viewModel = this.viewModel;
    // viewModel != null
    boolean viewModelJavaLangObjectNull = false;



    // sourceId selects the action: 3 calls fireMediaClick, 1 calls fireToggleEvent and 2 calls
    // toggleDirList. Each call is skipped when no view model is set, and any other id does
    // nothing.
    switch(sourceId) {
      case 3: {
        // viewModel != null
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {



          viewModel.fireMediaClick();
        }
        break;
      }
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
}
