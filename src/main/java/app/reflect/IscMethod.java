/*
 * Runtime-visible method annotation whose value is the lookup name that ClassInvoker matches
 * exactly against the name passed to getMethod or call.
 */
package app.reflect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = ElementType.METHOD)
public @interface IscMethod {
    String value();
}
