/*
 * A minimal lazy single-value stream: create stores a SingleOnSubscribe, and nothing runs until
 * subscribe wraps the observer in an Emitter and calls it. map, subscribeOn and observeOn each
 * return a new Single whose source subscribes to this one with a forwarding observer. Disposal is
 * never pushed upstream. Each upstream Emitter instead polls isDisposed through the chain of
 * Forward observers, which ends at the outermost Emitter's flag.
 */
package app.common.core.reactive;

import app.common.core.reactive.functions.Mapper;

import java.util.concurrent.Executor;

/**
 * A source of one value or one error, started by subscribe.
 */
public final class Single<T> {

    public interface SingleOnSubscribe<T> {
        void subscribe(SingleObserver<? super T> emitter) throws Exception;
    }

    /**
     * Runs anew for every subscribe, so a Single with side effects repeats them for each
     * subscriber.
     */
    private final SingleOnSubscribe<T> source;

    private Single(SingleOnSubscribe<T> source) {
        this.source = source;
    }

    public static <T> Single<T> create(SingleOnSubscribe<T> source) {
        return new Single<>(source);
    }

    public static <T> Single<T> just(final T value) {
        return create(new SingleOnSubscribe<T>() {
            @Override
            public void subscribe(SingleObserver<? super T> emitter) {
                // onComplete follows onSuccess; observers that only care about the value can leave
                // onComplete at its default.
                emitter.onSuccess(value);
                emitter.onComplete();
            }
        });
    }

    /**
     * A mapper that throws ends the subscription with its error.
     */
    public <R> Single<R> map(final Mapper<? super T, ? extends R> mapper) {
        return create(new SingleOnSubscribe<R>() {
            @Override
            public void subscribe(final SingleObserver<? super R> emitter) {
                // The Disposable returned here is dropped, because a dispose of the outer
                // subscription already reaches this one through Forward.isDisposed.
                Single.this.subscribe(new Forward<T, R>(emitter) {
                    @Override
                    public void onSuccess(T value) {
                        R result;
                        try {
                            result = mapper.apply(value);
                        } catch (Throwable e) {
                            // Any Throwable from the mapper, including an Error, is sent
                            // downstream as onError, and no value is sent.
                            emitter.onError(e);
                            return;
                        }
                        emitter.onSuccess(result);
                    }
                });
            }
        });
    }

    /**
     * The source runs on the scheduler.
     */
    public Single<T> subscribeOn(final Executor scheduler) {
        return create(new SingleOnSubscribe<T>() {
            @Override
            public void subscribe(final SingleObserver<? super T> emitter) {
                // Only the upstream subscription runs on the scheduler; the observer's onSubscribe
                // has already run on the subscribing thread, and subscribe returns before the
                // source starts.
                scheduler.execute(new Runnable() {
                    @Override
                    public void run() {
                        Single.this.subscribe(new Forward<T, T>(emitter) {
                            @Override
                            public void onSuccess(T value) {
                                emitter.onSuccess(value);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * The observer is called on the scheduler.
     */
    public Single<T> observeOn(final Executor scheduler) {
        return create(new SingleOnSubscribe<T>() {
            @Override
            public void subscribe(final SingleObserver<? super T> emitter) {
                Single.this.subscribe(new SingleObserver<T>() {
                    @Override
                    public void onSuccess(final T value) {
                        // Each signal is posted on its own. The downstream Emitter checks disposal
                        // when the task runs, so a dispose made after posting still drops the
                        // value.
                        scheduler.execute(new Runnable() {
                            @Override
                            public void run() {
                                emitter.onSuccess(value);
                            }
                        });
                    }

                    @Override
                    public void onError(final Throwable e) {
                        scheduler.execute(new Runnable() {
                            @Override
                            public void run() {
                                emitter.onError(e);
                            }
                        });
                    }

                    @Override
                    public void onComplete() {
                        scheduler.execute(new Runnable() {
                            @Override
                            public void run() {
                                emitter.onComplete();
                            }
                        });
                    }

                    // Lets upstream sources stop early when the downstream subscriber is disposed,
                    // even though signals are delivered on another thread.
                    @Override
                    public boolean isDisposed() {
                        return emitter.isDisposed();
                    }
                });
            }
        });
    }

    /**
     * Nothing reaches the observer once the returned Disposable is disposed; an exception thrown
     * by the source reaches onError.
     */
    public Disposable subscribe(final SingleObserver<? super T> observer) {
        // onSubscribe runs before the source, so it happens before any value reaches the observer.
        Emitter<T> emitter = new Emitter<>(observer);
        observer.onSubscribe();
        try {
            // A synchronous source such as just has already delivered its value when this call
            // returns. Disposing the returned Disposable only affects sources that emit later.
            source.subscribe(emitter);
        } catch (Throwable e) {
            emitter.onError(e);
        }
        // The emitter is also the Disposable, so disposing it shuts off every further signal to
        // this observer.
        return emitter;
    }

    /**
     * Sits between a source and the observer and drops every signal once the subscription is
     * disposed.
     */
    private static final class Emitter<T> implements SingleObserver<T>, Disposable {
        private final SingleObserver<? super T> observer;
        /**
         * Volatile, because dispose and the checks usually happen on different threads once
         * subscribeOn or observeOn is used.
         */
        private volatile boolean disposed;

        Emitter(SingleObserver<? super T> observer) {
            this.observer = observer;
        }

        @Override
        public void onSuccess(T value) {
            if (!isDisposed()) {
                observer.onSuccess(value);
            }
        }

        @Override
        public void onError(Throwable e) {
            if (!isDisposed()) {
                observer.onError(e);
            }
        }

        @Override
        public void onComplete() {
            if (!isDisposed()) {
                observer.onComplete();
            }
        }

        @Override
        public void dispose() {
            disposed = true;
        }

        @Override
        public boolean isDisposed() {
            // Also true when the observer itself reports disposed, so disposal made further
            // downstream reaches this level.
            return disposed || observer.isDisposed();
        }
    }

    /**
     * Passes errors, completion and disposal on to the downstream emitter.
     */
    private abstract static class Forward<T, R> implements SingleObserver<T> {
        /**
         * The downstream observer, usually the Emitter created by the outer subscribe.
         */
        private final SingleObserver<? super R> emitter;

        Forward(SingleObserver<? super R> emitter) {
            this.emitter = emitter;
        }

        @Override
        public void onError(Throwable e) {
            emitter.onError(e);
        }

        @Override
        public void onComplete() {
            emitter.onComplete();
        }

        @Override
        public boolean isDisposed() {
            return emitter.isDisposed();
        }
    }
}
