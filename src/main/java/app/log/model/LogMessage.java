/*
 * Immutable holder that pairs a log configuration with one message and a custom tag; toString
 * prints all three, with null shown as text.
 */
package app.log.model;

/**
 * Description : 日志消息封装类
 */

public class LogMessage {

    public final LogConfig config;
    public final String message;
    public final String customTag;

    /**
     * Stores the three references exactly as given, with no checks.
     */
    public LogMessage(LogConfig config, String message, String customTag) {
        this.config = config;
        this.message = message;
        this.customTag = customTag;
    }

    @Override
    public String toString() {
        return "LogMessage{" +
                "logConfig=" + config +
                ", message='" + message + '\'' +
                ", customTag='" + customTag + '\'' +
                '}';
    }
}
