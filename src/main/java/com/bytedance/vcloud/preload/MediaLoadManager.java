/*
 * Wraps a native media preload manager that is reached through a long handle. The constructor
 * loads the native library via NativeLibLoader and asks native code to create the manager; if
 * loading fails, the handle stays 0. Each public method first checks the handle: with 0 it does
 * nothing or returns a fixed fallback, and otherwise it forwards its arguments to the matching
 * private native method. Once release zeroes the handle, the object behaves as if the library had
 * never loaded.
 */
package com.bytedance.vcloud.preload;

import android.util.Log;

import java.util.List;

public class MediaLoadManager {
    // Handle of the native manager; 0 when the native library could not be loaded, and after
    // release.
    private long nativePtr = 0;

    /**
     * Set by start and cleared by stop, but only when the handle is nonzero; release leaves it
     * unchanged.
     */
    private boolean running = false;

    public MediaLoadManager(IMediaLoadMDL mdl) {
        NativeLibLoader.loadLibrary();
        // A failed load only logs and returns without throwing, so the object is still built with
        // a zero handle.
        if (!NativeLibLoader.libraryLoaded) {
            Log.i("MediaLoadManager", "load library fail.");
            return;
        }
        // The mdl object is handed to native code here and is not kept in a Java field.
        nativePtr = _create(mdl);
    }

    public final void start() {
        if (0 == nativePtr) return;
        _start(nativePtr);
        // Set after the native call returns, so an exception from _start leaves running unchanged.
        running = true;
    }

    public final void stop() {
        if (0 == nativePtr) return;
        _stop(nativePtr);
        running = false;
    }

    /**
     * Frees the native manager; every call after it is a no-op.
     */
    public final void release() {
        // The guard keeps a second release from passing an already freed handle to _release.
        if (0 == nativePtr) return;
        _release(nativePtr);
        // Zeroing the handle sends every later call into the zero-handle guards instead of into
        // native code.
        nativePtr = 0;
    }

    public final void setProbeType(int type) {
        if (0 == nativePtr) return;
        _setProbeType(nativePtr, type);
    }

    public final int getProbeType() {
        if (0 == nativePtr) return 0;
        return _getProbeType(nativePtr);
    }

    public final void setIntervalMS(int intervalMS) {
        if (0 == nativePtr) return;
        _setIntervalMS(nativePtr, intervalMS);
    }

    public final int getIntervalMS() {
        // With no native manager this reports 500 ms rather than 0, unlike getProbeType.
        if (0 == nativePtr) return 500;
        return _getIntervalMS(nativePtr);
    }

    public final void setPlayTaskProgress(float progress) {
        if (0 == nativePtr) return;
        _setPlayTaskProgress(nativePtr, progress);
    }

    public final float getPlayTaskProgress() {
        // The fallback is 1.0f, the same as a full progress value.
        if (0 == nativePtr) return 1.0f;
        return _getPlayTaskProgress(nativePtr);
    }

    public final void addPlayTask(MediaLoadTask task) {
        if (0 == nativePtr) return;
        _addPlayTask(nativePtr, task);
    }

    public final void stopPlayTask(MediaLoadTask task) {
        if (0 == nativePtr) return;
        _stopPlayTask(nativePtr, task);
    }

    public final void addMedia(IMediaLoadMedia media, String scene) {
        if (0 == nativePtr) return;
        // The scene string reaches native code as its key parameter.
        _addMedia(nativePtr, media, scene);
    }

    public final void removeMedia(IMediaLoadMedia media, String scene) {
        if (0 == nativePtr) return;
        _removeMedia(nativePtr, media, scene);
    }

    public final void removeAllMedia(String scene, int forbiedType) {
        if (0 == nativePtr) return;
        // forbiedType reaches native code as its forbiedTimes parameter.
        _removeAllMedia(nativePtr, scene, forbiedType);
    }

    public final void setLoadStrategy(IMediaLoadStrategy strategy) {
        if (0 == nativePtr) return;
        _setLoadStrategy(nativePtr, strategy);
    }

    public final IMediaLoadStrategy getLoadStrategy() {
        // Returns null when there is no native manager, so callers must handle a null strategy.
        if (0 == nativePtr) return null;
        return _getLoadStrategy(nativePtr);
    }

    public final void setStateSupplier(IMediaLoadStateSupplier supplier) {
        if (0 == nativePtr) return;
        _setStateSupplier(nativePtr, supplier);
    }

    public final void playerStall() {
        if (0 == nativePtr) return;
        _playerStall(nativePtr);
    }

    public final void loadProgress(String key, int progress) {
        if (0 == nativePtr) return;
        _loadProgress(nativePtr, key, progress);
    }

    /**
     * The error code reaches the native side as its errorcode parameter.
     */
    public final void loadFail(String key, int errorCode) {
        if (0 == nativePtr) return;
        _loadFail(nativePtr, key, errorCode);
    }

    public final void setIntValue(int value) {
        if (0 == nativePtr) return;
        // The native type argument is always 0, so callers supply only the value.
        _setIntValue(nativePtr, 0, value);
    }

    public final void updatePreloadTaskMedia(String key, String source) {
        if (0 == nativePtr) return;
        // Both strings go to native code unchanged; nothing is checked here, including null.
        _updatePreloadTaskMedia(nativePtr, key, source);
    }

    public final void createScene(String scene) {
        if (0 == nativePtr) return;
        // The scene calls pass only the name, so any validation or lookup happens on the native
        // side.
        _createScene(nativePtr, scene);
    }

    public final void destroyScene(String scene) {
        if (0 == nativePtr) return;
        _destroyScene(nativePtr, scene);
    }

    public final void moveToScene(String scene) {
        if (0 == nativePtr) return;
        _moveToScene(nativePtr, scene);
    }

    /**
     * Returns the handle stored in nativePtr; every other native method takes that handle as its
     * first argument.
     */
    private native long _create(IMediaLoadMDL mdl);

    /**
     * Called only from release, and only when the handle is nonzero.
     */
    private native void _release(long nativePtr);

    private native void _playSource(long nativePtr, String key);

    private native void _start(long nativePtr);

    private native void _stop(long nativePtr);

    private native void _setMDL(long nativePtr, IMediaLoadMDL mdl);

    private native void _setProbeType(long nativePtr, int type);

    private native int _getProbeType(long nativePtr);

    private native void _setIntervalMS(long nativePtr, int interval);

    private native int _getIntervalMS(long nativePtr);

    private native void _setPlayTaskProgress(long nativePtr, float progress);

    private native float _getPlayTaskProgress(long nativePtr);

    private native void _addPlayTask(long nativePtr, MediaLoadTask task);

    private native void _stopPlayTask(long nativePtr, MediaLoadTask task);

    private native void _addMedia(long nativePtr, IMediaLoadMedia media, String key);

    private native void _removeMedia(long nativePtr, IMediaLoadMedia media, String key);

    private native void _removeAllMedia(long nativePtr, String key, int forbiedTimes);

    private native List<IMediaLoadMedia> _orderMediaArray(long nativePtr, String key);

    private native void _setLoadStrategy(long nativePtr, IMediaLoadStrategy strategy);

    private native IMediaLoadStrategy _getLoadStrategy(long nativePtr);

    private native void _setStateSupplier(long nativePtr, IMediaLoadStateSupplier supplier);

    private native IMediaLoadStateSupplier _getStateSupplier(long nativePtr);

    private native void _playerStall(long nativePtr);

    private native void _loadProgress(long nativePtr, String key, int proress);

    private native void _loadFail(long nativePtr, String key, int errorcode);

    private native void _setIntValue(long nativePtr, int type, int value);

    private native void _updatePreloadTaskMedia(long nativePtr, String key, String source);

    private native void _createScene(long nativePtr, String scene);

    private native void _destroyScene(long nativePtr, String scene);

    private native void _moveToScene(long nativePtr, String scene);

}
