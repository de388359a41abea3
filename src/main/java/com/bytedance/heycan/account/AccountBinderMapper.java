/*
 * Resolves the four account-module layouts to their binding classes. layoutIdMap turns an R.layout
 * id into a local id from 1 to 4. getDataBinder then checks the view's tag against the exact
 * "layout/<name>_0" string and builds the matching BindingImpl. LayoutIdMap gives the reverse
 * lookup from tag to R.layout id, and BrIdMap names the variable ids. collectDependencies lists
 * the two mappers this module relies on.
 */
package com.bytedance.heycan.account;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.bytedance.heycan.R;
import com.bytedance.heycan.account.binding.AppBindItemBindingImpl;
import com.bytedance.heycan.account.binding.AvatarCropBindingImpl;
import com.bytedance.heycan.account.binding.ProfileEditBindingImpl;
import com.bytedance.heycan.account.binding.SecurityBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AccountBinderMapper extends DataBinderMapper {
  /**
   * Local ids start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 means the
   * layout is not one of the four account layouts.
   */
  private static final SparseIntArray layoutIdMap = new SparseIntArray(4);

  static {
    layoutIdMap.put(R.layout.activity_avator_crop_layout, 1);
    layoutIdMap.put(R.layout.activity_profile_layout, 2);
    layoutIdMap.put(R.layout.activity_profile_security_layout, 3);
    layoutIdMap.put(R.layout.adapter_app_bind_item_layout, 4);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Example: R.layout.activity_profile_layout gives 2, and a view tagged
    // "layout/activity_profile_layout_0" yields a ProfileEditBindingImpl. Any layout not in the
    // map gives 0, and the method returns null.
    int localizedLayoutId = layoutIdMap.get(layoutId);
    if(localizedLayoutId > 0) {
      Object tag = view.getTag();
      if(tag == null) {
        // A known layout whose view has no tag can't be matched to a binding, so it throws instead
        // of returning null.
        throw new RuntimeException("view must have a tag");
      } else {
        // No default branch is reached, since layoutIdMap only holds the values 1 to 4 and each
        // has a case that either returns or throws.
        switch(localizedLayoutId) {
          case  1:
          if ("layout/activity_avator_crop_layout_0".equals(tag)) {
            return new AvatarCropBindingImpl(component, view);
          }
          // A tag naming another layout or suffix counts as an error, not a miss, so it throws
          // rather than returning null.
          throw new IllegalArgumentException("The tag for activity_avator_crop_layout is invalid. Received: " + tag);
          case  2:
          if ("layout/activity_profile_layout_0".equals(tag)) {
            return new ProfileEditBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_profile_layout is invalid. Received: " + tag);
          case  3:
          if ("layout/activity_profile_security_layout_0".equals(tag)) {
            return new SecurityBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_profile_security_layout is invalid. Received: " + tag);
          case  4:
          if ("layout/adapter_app_bind_item_layout_0".equals(tag)) {
            return new AppBindItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for adapter_app_bind_item_layout is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIdMap.get(layoutId);
    // Only the first view's tag is checked. Even a tagged known layout returns null, since this
    // mapper builds no multi-view bindings.
    if(localizedLayoutId > 0 && views[0].getTag() == null) {
      throw new RuntimeException("view must have a tag");
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // Returns the R.layout id for one of the four exact tag strings, or 0 for null or any other
    // tag.
    Integer tmpVal = LayoutIdMap.layoutIds.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Null for any id other than 0 to 3.
    return BrIdMap.brNames.get(localId);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Two entries, matching the capacity: the base adapters mapper and the announce mapper.
    List<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.lm.components.announce.AnnounceDataBinderMapper());
    return result;
  }

  private static class BrIdMap {
    static final SparseArray<String> brNames = new SparseArray<String>(4);
    static {
      brNames.put(0, "_all");
      brNames.put(1, "data");
      brNames.put(2, "viewModel");
      brNames.put(3, "viewmodel");
    }
  }

  private static class LayoutIdMap {
    static final HashMap<String, Integer> layoutIds = new HashMap<String, Integer>(4);
    static {
      layoutIds.put("layout/activity_avator_crop_layout_0", R.layout.activity_avator_crop_layout);
      layoutIds.put("layout/activity_profile_layout_0", R.layout.activity_profile_layout);
      layoutIds.put("layout/activity_profile_security_layout_0", R.layout.activity_profile_security_layout);
      layoutIds.put("layout/adapter_app_bind_item_layout_0", R.layout.adapter_app_bind_item_layout);
    }
  }
}
