// Stands in for AndroidEventBus's org.simple.eventbus.Subscriber (not served by any registry here):
// marks a method that EventBus.post(event, tag) calls for its tag.
package org.simple.eventbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Lacks AndroidEventBus's mode() thread element.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscriber {
    String tag() default "";
}
