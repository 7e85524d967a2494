/*
 * Invokes one static method with a null receiver, casts the result to the caller's type and wraps
 * any failure in ReflectException.
 */
package app.reflect;

import java.lang.reflect.Method;

@SuppressWarnings("unchecked")
public class MethodInvoker {
    private final Method method;

    MethodInvoker(Method method) {
        this.method = method;
    }

    public <T> T invoke(Object... args) throws ReflectException {
        try {
            return (T) method.invoke(null, args);
        } catch (Throwable e) {
            throw new ReflectException(e);
        }
    }
}
