/*
 * Checked exception for the logging package that appends VERSION_SUFFIX to every message and
 * carries a numeric errorCode, defaulting to LogErrorCodes.ERROR_GENERAL when none is given.
 * Constructors that take a code also append it to the message. For example, ("timeout", 1003)
 * yields "timeout" + VERSION_SUFFIX + " errorCode: 1003".
 */
package app.log;

/**
 * 日志异常
 */
public class LogException extends Exception {
    /**
     * These hold the same values as LogErrorCodes.HTTP_UNAUTHORIZED and HTTP_SERVER_ERROR, but are
     * public.
     */
    public static final int UNAUTHORIZED = 401;
    public static final int SERVER_ERROR = 500;

    public static final String VERSION_SUFFIX = " Version: 3.1.0";

    /**
     * 错误代码
     */
    public final int errorCode;

    /**
     * @param message 异常信息
     */
    public LogException(String message) {
        super(message + VERSION_SUFFIX);
        this.errorCode = LogErrorCodes.ERROR_GENERAL;
    }

    /**
     * @param message   异常信息
     * @param errorCode 错误编码
     */
    public LogException(String message, int errorCode) {
        super(message + VERSION_SUFFIX + " errorCode: " + errorCode);
        this.errorCode = errorCode;
    }

    /**
     * @param message   异常信息
     * @param throwable 异常因子
     */
    public LogException(String message, Throwable throwable) {
        super(message + VERSION_SUFFIX, throwable);
        this.errorCode = LogErrorCodes.ERROR_GENERAL;
    }

    /**
     * @param throwable 异常因子
     */
    public LogException(Throwable throwable) {
        // The message is only the suffix, and the cause's text appears through toString instead.
        super(VERSION_SUFFIX, throwable);
        this.errorCode = LogErrorCodes.ERROR_GENERAL;
    }

    /**
     * @param throwable 异常因子
     * @param errorCode 错误编码
     */
    public LogException(Throwable throwable, int errorCode) {
        super(VERSION_SUFFIX + " errorCode: " + errorCode, throwable);
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        // Appends the cause on its own line, so the printed text shows both the suffixed message
        // and the underlying error.
        Throwable cause = getCause();
        if (cause == null) {
            return super.toString();
        }
        return super.toString() + "\n" + cause.toString();
    }
}
