/*
 * String values naming the kinds of log: achievement, cloud storage, common and license logs.
 */
package d.f.a.i.logging;

/**
 * Description : 日志类型
 */

public class LogTypes {
    public static final String ACHIEVEMENT_LOG = "achievement_log";
    public static final String CLOUD_STORAGE_LOG = "cloud_storage_log";
    public static final String COMMON_LOG = "common_log";
    public static final String LICENSE_LOG = "license_log";
}
