/*
 * Stand-in for the AndroidX data-binding runtime (not served; its common part, databinding-common,
 * is): the component type passed through DataBindingUtil, the mappers and the binding constructors.
 * The app declares no component adapters, so it has no members.
 */
package androidx.databinding;

public interface DataBindingComponent {
}
