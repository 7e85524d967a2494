/*
 * Shared thread pools that serve as schedulers for Single.subscribeOn and observeOn.
 */
package app.common.core.reactive.schedulers;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.websocket.util.NamedThreadFactory;

public final class Schedulers {
    /**
     * A cached pool: it makes a new thread whenever none is idle and reuses idle ones.
     */
    private static final ExecutorService IO = Executors.newCachedThreadPool(new NamedThreadFactory("tds-io"));
    /**
     * Never fewer than two threads; for example, a single-processor device still gets two
     * computation threads.
     */
    private static final ExecutorService COMPUTATION = Executors.newFixedThreadPool(
            Math.max(2, Runtime.getRuntime().availableProcessors()), new NamedThreadFactory("tds-computation"));

    /**
     * Threads for blocking work such as disk and network.
     */
    public static Executor io() {
        return IO;
    }

    /**
     * As many threads as processors, for work that keeps a processor busy.
     */
    public static Executor computation() {
        return COMPUTATION;
    }
}
