/*
 * Looks up public static methods of one class by the name in their @IscMethod annotation and
 * invokes them reflectively. getMethod finds the method and wraps it in a MethodInvoker, and call
 * and hasMethod build on it. Every failure, including a missing method or an exception thrown by
 * the target, surfaces as ReflectException.
 */
package app.reflect;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class ClassInvoker {
    private final Class<?> clazz;

    ClassInvoker(Class<?> clazz) {
        this.clazz = clazz;
    }

    /**
     * The invoker of a module entry class, one annotated with @IscClass.
     */
    public static ClassInvoker of(Class<?> clazz) {
        return new ClassInvoker(clazz);
    }

    /**
     * Scans only methods declared on this class, not inherited ones, and skips non-public or
     * instance methods even if annotated. When two methods share a name, the first in
     * getDeclaredMethods order wins, and that order is unspecified.
     */
    private Method findAnnotatedMethod(String name) {
        Method[] methods = this.clazz.getDeclaredMethods();
        for (Method method : methods) {
            if (isPublicStatic(method)) {
                IscMethod annotation = method.getAnnotation(IscMethod.class);
                if (annotation != null && name.equals(annotation.value())) {
                    return method;
                }
            }

        }
        return null;
    }

    private boolean isPublicStatic(Method m) {
        int modifier = m.getModifiers();
        return Modifier.isPublic(modifier) && Modifier.isStatic(modifier);
    }

    public <T> T call(String methodName, Object... args) throws ReflectException {
        try {
            return getMethod(methodName).invoke(args);
        } catch (Throwable e) {
            if (e instanceof ReflectException) {
                throw e;
            }
            throw new ReflectException(e);
        }
    }

    /**
     * Returns false instead of throwing, including when name is null.
     */
    public boolean hasMethod(String name) {
        try {
            return getMethod(name) != null;
        } catch (ReflectException e) {
            return false;
        }
    }

    /**
     * Never returns null: a missing method raises ReflectException, and other errors, such as a
     * null name, are wrapped in one.
     */
    public MethodInvoker getMethod(String name) throws ReflectException {
        try {
            Method method = findAnnotatedMethod(name);
            if (method == null) {
                throw new ReflectException(clazz.getName() +
                        " does not contain public static method annotated with @IscMethod " + name);
            }
            return new MethodInvoker(method);
        } catch (Throwable e) {
            if (e instanceof ReflectException) {
                throw e;
            }
            throw new ReflectException(e);
        }
    }
}
