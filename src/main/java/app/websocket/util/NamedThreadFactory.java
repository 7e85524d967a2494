/*
 * Wraps the default thread factory and names each thread prefix-N, with N counting up from 1 per
 * factory.
 */
package app.websocket.util;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory {
    private final ThreadFactory delegate = Executors.defaultThreadFactory();

    /**
     * An atomic counter keeps numbers unique when threads are created concurrently.
     */
    private final AtomicInteger threadCounter = new AtomicInteger(1);

    private final String namePrefix;

    public NamedThreadFactory(String prefix) {
        namePrefix = prefix;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = delegate.newThread(r);
        // Prefix "ws" yields threads named ws-1, ws-2, and so on.
        thread.setName(namePrefix + "-" + threadCounter.getAndIncrement());
        return thread;
    }
}
