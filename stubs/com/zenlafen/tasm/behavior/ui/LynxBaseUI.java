// Stand-in for the template engine's element base: its context, children, paddings and borders, the
// events the page listens to, and the methods every element answers (rect, info, screenshot).
package com.zenlafen.tasm.behavior.ui;

import com.zenlafen.react.bridge.Callback;
import com.zenlafen.react.bridge.JavaOnlyMap;
import com.zenlafen.react.bridge.ReadableMap;
import com.zenlafen.tasm.behavior.LynxContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class LynxBaseUI {
    /** The element's background: its border radii (b), the corner radii in pixels (c). */
    public static class Background {
        private final BorderRadius radius = new BorderRadius();

        public BorderRadius b() {
            return radius;
        }
    }

    public static class BorderRadius {
        float[] corners = new float[0];

        public float[] c() {
            return corners;
        }
    }

    private static int nextSign;

    protected final LynxContext mContext;
    protected final List<LynxBaseUI> mChildren = new ArrayList<>();
    protected int mPaddingLeft;
    protected int mPaddingTop;
    protected int mPaddingRight;
    protected int mPaddingBottom;
    protected int mBorderLeftWidth;
    protected int mBorderTopWidth;
    protected int mBorderRightWidth;
    protected int mBorderBottomWidth;
    protected int mLeft;
    protected int mTop;
    protected int mWidth;
    protected int mHeight;
    /** 1 when the element's content may show outside its bounds */
    protected int overflow;
    /** font size in pixels, for em lengths */
    public float mFontSize = 14f;
    protected Map<String, Object> mEvents = new HashMap<>();
    protected Background mLynxBackground = new Background();
    private final int sign = ++nextSign;
    private String name;

    public LynxBaseUI(LynxContext context) {
        mContext = context;
    }

    public LynxContext getLynxContext() {
        return mContext;
    }

    public int getSign() {
        return sign;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setEvents(Map<String, Object> events) {
        mEvents = events;
    }

    public void insertChild(LynxBaseUI child, int index) {
        mChildren.add(index, child);
    }

    public void removeChild(LynxBaseUI child) {
        mChildren.remove(child);
    }

    public boolean needCustomLayout() {
        return false;
    }

    public void initialize() {
    }

    public void onLayoutUpdated() {
    }

    public void onPropsUpdated() {
    }

    public void setBorderRadius(float[] corners) {
        mLynxBackground.radius.corners = corners;
        onBorderRadiusUpdated(corners.length);
    }

    public void onBorderRadiusUpdated(int radius) {
    }

    public void destroy() {
    }

    /**
     * Does nothing in this stub, unlike the engine, which scrolls the element's scrolling
     * ancestors until the element is in view.
     */
    public void scrollIntoView(ReadableMap params) {
    }

    public void boundingClientRect(ReadableMap params, Callback callback) {
        JavaOnlyMap rect = new JavaOnlyMap();
        rect.put("left", mLeft);
        rect.put("top", mTop);
        rect.put("width", mWidth);
        rect.put("height", mHeight);
        callback.invoke(0, rect);
    }

    public void requestUIInfo(ReadableMap params, Callback callback) {
        JavaOnlyMap info = new JavaOnlyMap();
        info.put("sign", sign);
        info.put("name", name);
        callback.invoke(0, info);
    }

    /**
     * This stub never makes an image: it always calls back with code 4 and a message. The engine
     * instead draws the element's view and hands the picture back.
     */
    public void takeScreenshot(ReadableMap params, Callback callback) {
        callback.invoke(4, "no screenshot in this engine");
    }
}
