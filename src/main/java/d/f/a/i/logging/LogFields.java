/*
 * String keys for the fields of a log record: topic and source, log and tag containers, platform,
 * OS and SDK descriptors, language, device id, message, log tag and type, and game id and
 * versions.
 */
package d.f.a.i.logging;

/**
 * Description : 日志参数字段
 */

public class LogFields {
    /**
     * The double-underscore keys are kept apart from the upper-case descriptor keys; each
     * constant's value is the exact field name used.
     */
    public static final String TOPIC = "__topic__";
    public static final String SOURCE = "__source__";
    public static final String PLATFORM = "PLATFORM";
    public static final String OS_VERSION = "OS_VERSION";
    public static final String SDK_VERSION_CODE = "SDK_VERSION_CODE";
    public static final String SDK_VERSION_NAME = "SDK_VERSION_NAME";
    public static final String LANG = "LANG";
    public static final String DEVICE_ID = "DEVIE_ID";
    public static final String MESSAGE = "message";
    public static final String LOGS = "__logs__";
    public static final String TAGS = "__tags__";
    public static final String LOG_TAG = "logTag";
    public static final String LOG_TYPE = "logType";
    public static final String GAME_ID = "GAME_ID";
    public static final String GAME_VERSION_CODE = "GAME_VERSION_CODE";
    public static final String GAME_VERSION_NAME = "GAME_VERSION_NAME";
}
