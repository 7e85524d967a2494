/*
 * Checked exception for reflection failures, with constructors that only app.reflect code can
 * call.
 */
package app.reflect;

public class ReflectException extends Exception {
    ReflectException(String s) {
        super(s);
    }

    ReflectException(Throwable throwable) {
        super(throwable);
    }
}
