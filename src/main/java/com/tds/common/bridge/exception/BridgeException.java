/*
 * Unchecked, so dispatch failures reach whoever called call without being declared. The message
 * holds only the code, and the cause keeps the detail.
 */
package com.tds.common.bridge.exception;

/**
 * A command that cannot be carried out; code is one of BridgeErrorCode's codes.
 */
public class BridgeException extends RuntimeException {
    public final int code;

    public BridgeException(int code) {
        this(code, null);
    }

    public BridgeException(int code, Throwable cause) {
        super("bridge error " + code, cause);
        this.code = code;
    }
}
