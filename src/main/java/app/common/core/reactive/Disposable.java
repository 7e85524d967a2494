/*
 * Lets a subscriber stop a subscription, and reports whether it has been stopped.
 */
package app.common.core.reactive;

public interface Disposable {
    void dispose();

    boolean isDisposed();
}
