/*
 * Stand-in for the AndroidX data-binding runtime (not served by any registry): marker annotation
 * the generated binding classes put on their bindable variable fields.
 */
package androidx.databinding;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Bindable {
}
