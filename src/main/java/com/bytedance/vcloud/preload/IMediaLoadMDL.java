package com.bytedance.vcloud.preload;

/**
 * The media data loader the native load manager drives; the native side calls into it.
 */
public interface IMediaLoadMDL {
}
