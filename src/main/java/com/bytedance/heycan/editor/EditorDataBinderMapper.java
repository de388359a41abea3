/*
 * Turns an editor layout resource id and the root view's tag into a concrete binding object. A
 * layout id is first translated through layoutIndexes into a small local constant. The root view's
 * tag is then checked against the string expected for that layout, and only a matching pair yields
 * a binding instance; unknown layouts give null. getLayoutId runs the reverse lookup from tag to
 * resource id, and convertBrIdToString maps variable ids to their names. collectDependencies adds
 * the base adapters mapper.
 */
package com.bytedance.heycan.editor;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.library.baseAdapters.DataBinderMapperImpl;

import com.bytedance.heycan.R;
import com.bytedance.heycan.editor.binding.ActionBarBindingImpl;
import com.bytedance.heycan.editor.binding.ActivityMediaEditorBindingImpl;
import com.bytedance.heycan.editor.binding.EditorTextItemBinding;
import com.bytedance.heycan.editor.binding.FragmentEditTextureViewBindingImpl;
import com.bytedance.heycan.editor.binding.FragmentFrameAdjustingBindingImpl;
import com.bytedance.heycan.editor.binding.ItemFontBinding;
import com.bytedance.heycan.editor.binding.TextPanelBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EditorDataBinderMapper extends DataBinderMapper {
  /**
   * The local constants start at 1 because SparseIntArray.get returns 0 for a missing key, so 0
   * can mean "not one of these layouts" in getDataBinder.
   */
  final static int LAYOUT_ACTIVITYMEDIAEDITOR = 1;

  final static int LAYOUT_FRAGMENTEDITTEXTUREVIEW = 2;

  final static int LAYOUT_FRAGMENTFRAMEADJUSTING = 3;

  final static int LAYOUT_FRAGMENTTEXTEDITOR = 4;

  final static int LAYOUT_INCLUDETEXTPANELLAYOUT = 5;

  final static int LAYOUT_ITEMFONT = 6;

  final static int LAYOUT_TEXTITEMFOOTER = 7;

  /**
   * Maps each of the seven layout resource ids to one of the local constants above; it is filled
   * once in the static block and only read afterwards.
   */
  private static final SparseIntArray layoutIndexes;

  static {
    layoutIndexes = new SparseIntArray(7);
    layoutIndexes.put(com.bytedance.heycan.R.layout.activity_media_editor, LAYOUT_ACTIVITYMEDIAEDITOR);
    layoutIndexes.put(com.bytedance.heycan.R.layout.fragment_edit_texture_view, LAYOUT_FRAGMENTEDITTEXTUREVIEW);
    layoutIndexes.put(com.bytedance.heycan.R.layout.fragment_frame_adjusting, LAYOUT_FRAGMENTFRAMEADJUSTING);
    layoutIndexes.put(R.layout.fragment_text_editor, LAYOUT_FRAGMENTTEXTEDITOR);
    layoutIndexes.put(R.layout.include_text_panel_layout, LAYOUT_INCLUDETEXTPANELLAYOUT);
    layoutIndexes.put(R.layout.item_font, LAYOUT_ITEMFONT);
    layoutIndexes.put(R.layout.text_item_footer, LAYOUT_TEXTITEMFOOTER);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An unknown layout id comes back as 0, skips the switch and reaches the final return null.
    int localizedLayoutId = layoutIndexes.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is the layout marker string written on the root view, such as
      // "layout/item_font_0"; a root without one cannot be matched, so it is rejected before the
      // switch.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts only its own tag string. If a view with another layout's tag arrives
      // under this layout id, the case throws IllegalArgumentException naming the received tag
      // instead of building a binding.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYMEDIAEDITOR: {
          if("layout/activity_media_editor_0".equals(tag)) {
            return new ActivityMediaEditorBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_media_editor is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTEDITTEXTUREVIEW: {
          if("layout/fragment_edit_texture_view_0".equals(tag)) {
            return new FragmentEditTextureViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_edit_texture_view is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTFRAMEADJUSTING: {
          if("layout/fragment_frame_adjusting_0".equals(tag)) {
            return new FragmentFrameAdjustingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_frame_adjusting is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTTEXTEDITOR: {
          if("layout/fragment_text_editor_0".equals(tag)) {
            return new TextPanelBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_text_editor is invalid. Received: " + tag);
        }
        case  LAYOUT_INCLUDETEXTPANELLAYOUT: {
          if("layout/include_text_panel_layout_0".equals(tag)) {
            return new ActionBarBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for include_text_panel_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMFONT: {
          if("layout/item_font_0".equals(tag)) {
            return new ItemFontBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_font is invalid. Received: " + tag);
        }
        case  LAYOUT_TEXTITEMFOOTER: {
          if("layout/text_item_footer_0".equals(tag)) {
            return new EditorTextItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for text_item_footer is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array gives null before any lookup, so views[0] below is only read when at
    // least one view exists.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIndexes.get(layoutId);
    // For a known layout the first view must carry a tag, otherwise a RuntimeException is thrown;
    // other views in the array are not inspected.
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag gives 0 without touching the map, and a tag not in InnerLayoutIdLookup also gives
    // 0, so 0 is the single "not found" answer.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Returns null for any id outside 0 to 5.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Sized for its single entry, the base adapters mapper, which covers the layouts and ids
    // outside this table.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new DataBinderMapperImpl());
    return result;
  }

  /**
   * Variable names indexed by id, filled for ids 0 to 5. Being a nested static class, it is loaded
   * and its table built only when convertBrIdToString first reads it.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(6);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "effect");
      sKeys.put(2, "fontAdapter");
      sKeys.put(3, "selected");
      sKeys.put(4, "viewModel");
      sKeys.put(5, "state");
    }
  }

  /**
   * Reverse of getDataBinder's tag checks: each tag string maps to the layout resource id that
   * layoutIndexes keys on. Its map is built only on the first getLayoutId call that reaches it.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(7);

    static {
      sKeys.put("layout/activity_media_editor_0", com.bytedance.heycan.R.layout.activity_media_editor);
      sKeys.put("layout/fragment_edit_texture_view_0", com.bytedance.heycan.R.layout.fragment_edit_texture_view);
      sKeys.put("layout/fragment_frame_adjusting_0", com.bytedance.heycan.R.layout.fragment_frame_adjusting);
      sKeys.put("layout/fragment_text_editor_0", R.layout.fragment_text_editor);
      sKeys.put("layout/include_text_panel_layout_0", R.layout.include_text_panel_layout);
      sKeys.put("layout/item_font_0", R.layout.item_font);
      sKeys.put("layout/text_item_footer_0", R.layout.text_item_footer);
    }
  }
}
