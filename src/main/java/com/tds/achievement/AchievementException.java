/*
 * Carries an achievement error code together with a message that always includes the VERSION
 * suffix. Constructors that take no code use UNKNOWN. The ResponseError constructor takes the code
 * and description from that error and keeps the error as the cause. toJSON turns the code and the
 * full message into a string.
 */
package com.tds.achievement;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.annotation.Keep;

/**
 * <p>
 * 成就异常类
 * </p>
 */
@Keep
public class AchievementException extends Exception {

    public static final int UNAUTHORIZED = 401;

    public static final int UNKNOWN = 9000;

    public static final int SDK_NOT_INIT = 9001;

    public final int errorCode;

    public static final int ACHIEVEMENT_NOT_FOUND = 9002;

    public static final int USER_ID_IS_NULL = 9003;

    public AchievementException(Throwable e, int code) {
        super(VERSION + " errorCode: " + code, e);
        this.errorCode = code;
    }

    public AchievementException(ResponseError error) {
        super(error.errorDescription + VERSION, error);
        errorCode = error.code;
    }

    public AchievementException(Throwable cause) {
        super(VERSION, cause);
        this.errorCode = UNKNOWN;
    }

    public AchievementException(String message) {
        super(message + VERSION);
        this.errorCode = UNKNOWN;
    }

    public AchievementException(String message, Throwable cause) {
        super(message + VERSION, cause);
        this.errorCode = UNKNOWN;
    }

    /**
     * For example, ("x", SDK_NOT_INIT) gives the message "x Version: 3.1.0 errorCode: 9001".
     */
    public AchievementException(String message, int code) {
        super(message + VERSION + " errorCode: " + code);
        this.errorCode = code;
    }

    /**
     * Produces {"code":..., "error_description":...}. A JSONException is printed, and whatever was
     * already put is still returned.
     */
    public String toJSON() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("code", errorCode);
            obj.put("error_description", getMessage());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    private static final String VERSION = " Version: 3.1.0";

    @Override
    public String toString() {
        // Adds the cause's own toString on a new line, so the log shows both.
        final Throwable cause = getCause();
        return (cause == null) ? super.toString() : super.toString() + "\n" + cause.toString();
    }

}
