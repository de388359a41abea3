/*
 * Integer ids for bindable properties; 0 stands for all properties.
 */
package com.bytedance.heycan.publish;

public class PublishBr {
    public static final int ALL_PROPERTIES = 0;
    public static final int VIEW_MODEL = 6;
    public static final int PUBLISH_VIEW_MODEL = 8;
}
