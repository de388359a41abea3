/*
 * Stand-in for the AndroidX data-binding runtime (not served by any registry): base class that
 * keeps a list of property-change callbacks and tells each of them when notifyPropertyChanged is
 * called.
 */
package androidx.databinding;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaseObservable {
    private final List<OnPropertyChangedCallback> callbacks = new CopyOnWriteArrayList<>();

    public void addOnPropertyChangedCallback(OnPropertyChangedCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeOnPropertyChangedCallback(OnPropertyChangedCallback callback) {
        callbacks.remove(callback);
    }

    /** Tells every registered callback that the property with this BR id changed. */
    public void notifyPropertyChanged(int fieldId) {
        for (OnPropertyChangedCallback callback : callbacks) {
            callback.onPropertyChanged(this, fieldId);
        }
    }

    /** Receives the BR id of each property reported through notifyPropertyChanged. */
    public interface OnPropertyChangedCallback {
        void onPropertyChanged(BaseObservable sender, int propertyId);
    }
}
