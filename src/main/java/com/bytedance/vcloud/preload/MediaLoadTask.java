package com.bytedance.vcloud.preload;

/**
 * One play task handed to the native load manager.
 */
public class MediaLoadTask {
}
