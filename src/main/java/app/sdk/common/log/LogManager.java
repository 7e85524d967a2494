/*
 * Holds the log pipeline's shared state: one LogThread, one Logger per topic, the configs recorded
 * for specific topics, and a default Builder used for every other topic. Configs are built lazily
 * and cached, and recording new defaults drops the cached ones so they are rebuilt.
 */
package app.sdk.common.log;

import android.os.Handler;

import app.log.LogThread;
import app.log.Logger;
import app.log.model.LogConfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

/**
 * The remote log pipeline's entry: one LogThread takes the messages of every topic's Logger.
 */
public class LogManager {
    private static LogThread thread;
    private static final Map<String, Logger> loggers = new ConcurrentHashMap<>();
    private static final Map<String, LogConfig> configs = new ConcurrentHashMap<>();
    private static final Map<String, LogConfig> recorded = new ConcurrentHashMap<>();
    private static LogConfig.Builder defaults = new LogConfig.Builder();

    /**
     * The log thread, started again if it has ended; it returns once the thread takes messages.
     */
    public static synchronized LogThread getThread() {
        if (thread == null || !thread.isAlive()) {
            thread = new LogThread("tds-log");
            thread.start();
            CountDownLatch ready = new CountDownLatch(1);
            // The latch is released only once the thread's loop has run this task, so callers
            // never post to a loop that has not started.
            new Handler(thread.getLooper()).post(ready::countDown);
            try {
                ready.await();
            } catch (InterruptedException e) {
                // An interrupted caller keeps its interrupt flag and gets the thread without
                // waiting for its loop to start.
                Thread.currentThread().interrupt();
            }
        }
        return thread;
    }

    /**
     * A builder with a tag sets that topic's config; one without sets the config of every topic
     * that has none of its own.
     */
    public static synchronized void record(LogConfig.Builder builder) {
        LogConfig config = builder.build();
        if (config.topic == null) {
            // A config is built first just to read the topic, so recording defaults also runs the
            // config constructor once.
            defaults = builder;
            // Drops every config built from the old defaults and keeps only the explicitly
            // recorded ones; the other topics are rebuilt on their next getConfig.
            configs.clear();
            configs.putAll(recorded);
        } else {
            recorded.put(config.topic, config);
            configs.put(config.topic, config);
        }
    }

    public static Logger getLogger(String topic) {
        Logger logger = loggers.get(topic);
        if (logger == null) {
            logger = new Logger(topic);
            loggers.put(topic, logger);
        }
        return logger;
    }

    public static synchronized LogConfig getConfig(String topic) {
        LogConfig config = configs.get(topic);
        if (config == null) {
            // The topic is set on the shared defaults only for this build and cleared right after.
            // This keeps the defaults topic-less for record, and is why this method is
            // synchronized.
            config = defaults.setTag(topic).build();
            defaults.setTag(null);
            configs.put(topic, config);
        }
        return config;
    }
}
