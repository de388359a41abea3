package com.bytedance.heycan.editor;

/**
 * Ids of this module's binding variables; the values match EditorDataBinderMapper's BR lookup.
 */
public class BR {
  public static final int _all = 0;

  public static final int effect = 1;

  public static final int fontAdapter = 2;

  public static final int selected = 3;

  public static final int viewModel = 4;

  public static final int state = 5;
}
