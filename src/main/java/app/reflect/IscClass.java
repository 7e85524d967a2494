/*
 * Runtime-visible type annotation carrying a string value; @Inherited makes subclasses of an
 * annotated class report it too.
 */
package app.reflect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = ElementType.TYPE)
public @interface IscClass {
    String value();
}
