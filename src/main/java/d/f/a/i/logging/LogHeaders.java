/*
 * Names of the request headers that carry the log API version and the raw body size.
 */
package d.f.a.i.logging;

/**
 * Description : 日志请求头
 */

public class LogHeaders {
    public static final String API_VERSION = "x-log-apiversion";
    public static final String BODY_RAW_SIZE = "x-log-bodyrawsize";
}
