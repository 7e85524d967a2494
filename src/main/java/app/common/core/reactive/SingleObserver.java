/*
 * Receives the outcome of a Single subscription. Only onSuccess and onError must be implemented. A
 * plain observer that keeps the default isDisposed never asks a source to stop.
 */
package app.common.core.reactive;

/**
 * Receives one value or an error. A source checks isDisposed on the observer it emits to, so work
 * for a disposed subscription can stop early.
 */
public interface SingleObserver<T> {
    default void onSubscribe() {
    }

    void onSuccess(T value);

    void onError(Throwable e);

    default void onComplete() {
    }

    default boolean isDisposed() {
        return false;
    }
}
