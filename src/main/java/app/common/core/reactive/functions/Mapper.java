/*
 * A function used by Single.map; whatever it throws ends that subscription with onError.
 */
package app.common.core.reactive.functions;

public interface Mapper<T, R> {
    R apply(T value);
}
