/*
 * Numeric codes for each stage where a bridge command can fail: parsing, service, method, argument
 * and invocation.
 */
package com.tds.common.bridge.exception;

public enum BridgeErrorCode {
    COMMAND_PARSE_ERROR(1001),
    COMMAND_SERVICE_ERROR(1002),
    COMMAND_METHOD_ERROR(1003),
    COMMAND_PARAM_ERROR(1004),
    COMMAND_INVOKE_ERROR(1005);

    private final int code;

    BridgeErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
