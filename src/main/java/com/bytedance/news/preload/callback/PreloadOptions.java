/*
 * Declares no methods; any class can implement it as a marker type.
 */
package com.bytedance.news.preload.callback;

public interface PreloadOptions {
}
