// Stand-in for the template engine's releaser of a shared bitmap reference's value.
package com.zenlafen.reference;

public abstract class BitmapReleaser<T> {
    protected abstract void release(T value);
}
