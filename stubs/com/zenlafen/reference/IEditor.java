// Stand-in for the template engine's counted reference to a value (a bitmap): retain adds a holder,
// release drops one, and the last release hands the value to the releaser.
package com.zenlafen.reference;

public class IEditor<T> {
    private final T value;
    private final BitmapReleaser<T> releaser;
    private int refCount = 1;

    public IEditor(T value, BitmapReleaser<T> releaser) {
        this.value = value;
        this.releaser = releaser;
    }

    public synchronized T get() {
        return refCount > 0 ? value : null;
    }

    public synchronized IEditor<T> retain() {
        refCount++;
        return this;
    }

    public void release() {
        boolean last;
        synchronized (this) {
            if (refCount == 0) {
                return;
            }
            refCount--;
            last = refCount == 0;
        }
        if (last) {
            releaser.release(value);
        }
    }

    public synchronized int getRefCount() {
        return refCount;
    }
}
