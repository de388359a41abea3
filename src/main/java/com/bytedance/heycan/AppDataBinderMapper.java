/*
 * The top-level data-binding mapper for the app owns no layouts of its own, so both getDataBinder
 * overloads return null and getLayoutId returns 0. collectDependencies hands back the per-module
 * mappers that do resolve layouts. BrIdMap turns binding variable ids back into their names, and
 * LayoutIdMap is the reverse lookup from tag to layout, which is empty here.
 */
package com.bytedance.heycan;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppDataBinderMapper extends DataBinderMapper {
  /**
   * This array starts empty and nothing in this class adds to it, so get() returns
   * SparseIntArray's default of 0 for every id.
   */
  private static final SparseIntArray tagRequiredIds = new SparseIntArray(0);

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view,
      int layoutId) {
    // With the empty map this test is false for any layoutId, so the tag is never checked and the
    // method falls through to null.
    if(tagRequiredIds.get(layoutId) > 0) {
      Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views,
      int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    if(tagRequiredIds.get(layoutId) > 0 && views[0].getTag() == null) {
      throw new RuntimeException("view must have a tag");
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // LayoutIdMap holds no entries, so every non-null tag also comes back as 0.
    Integer tmpVal = LayoutIdMap.layoutIds.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for any id outside 0 to 9.
    return BrIdMap.brNames.get(localId);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Eight mappers, matching the initial capacity; AccountBinderMapper is the one in this
    // document that builds account bindings.
    List<DataBinderMapper> result = new ArrayList<DataBinderMapper>(8);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.bytedance.heycan.account.AccountBinderMapper());
    result.add(new com.bytedance.heycan.editor.EditorDataBinderMapper());
    result.add(new com.bytedance.heycan.homepage.HomeDataBinderMapper());
    result.add(new com.bytedance.heycan.mediaselector.MediaSelectorBinderMapper());
    result.add(new com.bytedance.heycan.publish.PublishDataBinderMapper());
    result.add(new com.bytedance.heycan.webview.WebviewBinderMapper());
    result.add(new com.lm.components.announce.AnnounceDataBinderMapper());
    return result;
  }

  private static class BrIdMap {
    /**
     * Ten names keyed 0 to 9, with 0 reserved for "_all".
     */
    static final SparseArray<String> brNames = new SparseArray<String>(10);
    static {
      brNames.put(0, "_all");
      brNames.put(1, "audio");
      brNames.put(2, "audioExtractViewModel");
      brNames.put(3, "data");
      brNames.put(4, "effect");
      brNames.put(5, "fontAdapter");
      brNames.put(6, "publishViewModel");
      brNames.put(7, "selected");
      brNames.put(8, "viewModel");
      brNames.put(9, "viewmodel");
    }
  }

  private static class LayoutIdMap {
    static final HashMap<String, Integer> layoutIds = new HashMap<String, Integer>(0);
  }
}
