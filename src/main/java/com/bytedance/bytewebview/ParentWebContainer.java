package com.bytedance.bytewebview;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * The parent of an InnerWebView that gets its scroll, draw and touch hooks first. A hook that
 * returns true takes the event; the defaults take none, so the WebView handles everything.
 */
public interface ParentWebContainer {
    default void onWebScrollChanged(int l, int t, int oldl, int oldt) {
    }

    default void onWebOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
    }

    default boolean onWebOverScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                      int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        return false;
    }

    default void drawWeb(Canvas canvas) {
    }

    default boolean onWebTouchEvent(MotionEvent event) {
        return false;
    }

    default boolean dispatchWebTouchEvent(MotionEvent event) {
        return false;
    }

    default boolean onWebInterceptTouchEvent(MotionEvent event) {
        return false;
    }
}
