/*
 * Argument checks that fail fast with a message naming the argument.
 */
package app.common.core.util;

public final class Preconditions {

    /**
     * Returns the value so the check can wrap an argument inline. The message reads, for example,
     * "url == null".
     */
    public static <T> T checkNotNull(T value, String name) {
        if (value == null) {
            throw new NullPointerException(name + " == null");
        }
        return value;
    }
}
