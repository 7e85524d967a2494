/*
 * Holds the error fields a failed response body carries; AchievementStore builds one from a
 * NetException body and wraps it in an AchievementException.
 */
package com.tds.achievement;

import org.json.JSONObject;

class ResponseError extends Throwable {

    public static int RETRY_LIMIT = 6;

    public static String ERROR_CODE_PREFIX = "1001";

    /**
     * The server asks for everything to be fetched again with this code and error type.
     */
    public static final int RELOAD_CODE = 400;
    public static final String RELOAD_ERROR_TYPE = "reload";
    /**
     * 响应码
     */
    public int status;
    /**
     * 错误码
     */
    public int code;
    /**
     * 错误信息
     */
    public String error;
    /**
     * 错误描述
     */
    public String errorDescription;
    /**
     * 请求失败信息
     */
    public String msg;

    public ResponseError() {
    }

    /**
     * The status field is set only by this constructor; parse leaves it at 0.
     */
    public ResponseError(String detailMessage, int status) {
        super(detailMessage);
        this.status = status;
    }

    /**
     * Reads fields from the data object only when success is false or absent, since optBoolean
     * defaults to false. For {"success":false,"data":{"code":7,"msg":"m"}} it gives code 7, msg m,
     * and empty error and error_description. Any exception, such as a missing data object or an
     * unparsable body, is printed, and the error is returned with the fields set so far.
     */
    public static ResponseError parse(String responseBody) {
        ResponseError error = new ResponseError();
        try {
            JSONObject responseBean = new JSONObject(responseBody);
            if (!responseBean.optBoolean("success")) {
                JSONObject dataBean = responseBean.optJSONObject("data");
                error.code = dataBean.optInt("code");
                error.error = dataBean.optString("error");
                error.errorDescription = dataBean.optString("error_description");
                error.msg = dataBean.optString("msg");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return error;
    }
}
