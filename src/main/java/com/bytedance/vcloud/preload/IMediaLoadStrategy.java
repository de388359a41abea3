package com.bytedance.vcloud.preload;

/**
 * The strategy the native load manager asks what to preload next.
 */
public interface IMediaLoadStrategy {
}
