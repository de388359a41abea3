package com.bytedance.vcloud.preload;

/**
 * One media item a scene holds for preloading.
 */
public interface IMediaLoadMedia {
}
