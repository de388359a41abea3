package com.bytedance.vcloud.preload;

/**
 * Supplies the player's state to the native load manager.
 */
public interface IMediaLoadStateSupplier {
}
