/*
 * Package-private numeric codes for LogException: the 1000 range for internal failures, with 1000
 * as the default, plus two HTTP status values.
 */
package app.log;

public final class LogErrorCodes {
    static final int ERROR_GENERAL = 1000;
    static final int ERROR_PARAM = 1001;
    static final int ERROR_IO = 1002;
    static final int ERROR_NETWORK = 1003;
    static final int ERROR_PARSE = 1004;
    static final int ERROR_STATE = 1005;

    static final int HTTP_UNAUTHORIZED = 401;
    static final int HTTP_SERVER_ERROR = 500;
}
