/*
 * Stand-in for the AndroidX data-binding runtime (not served by any registry): callback a binding
 * adapter invokes when a view attribute changed, so a two-way binding can write the new value back
 * into its model.
 */
package androidx.databinding;

public interface InverseBindingListener {
    void onChange();
}
