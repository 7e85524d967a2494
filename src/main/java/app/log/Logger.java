/*
 * Sends one topic's messages to the log thread. Every call fetches the thread and the topic's
 * config from LogManager again, so a restarted thread or a newly recorded config is used at once.
 */
package app.log;

import android.util.Log;

import app.log.model.LogConfig;
import app.sdk.common.log.LogManager;

/**
 * The logger of one topic: its messages go to the remote log pipeline with the topic's config.
 */
public class Logger {
    private final String topic;

    public Logger(String topic) {
        this.topic = topic;
    }

    public void write(String tag, String message) {
        // log, info and warn all end here, so the level is not recorded with the message.
        LogManager.getThread().log(LogManager.getConfig(topic), message, tag);
    }

    public void log(String tag, String message) {
        write(tag, message);
    }

    public void info(String tag, String message) {
        write(tag, message);
    }

    public void warn(String tag, String message) {
        write(tag, message);
    }

    /**
     * Sent only when the topic's config has debug set.
     */
    public void debug(String tag, String message) {
        LogConfig config = LogManager.getConfig(topic);
        if (config.debug) {
            LogManager.getThread().log(config, message, tag);
        }
    }

    public void error(String tag, Throwable error) {
        // The whole stack trace is sent as the message text.
        write(tag, Log.getStackTraceString(error));
    }
}
