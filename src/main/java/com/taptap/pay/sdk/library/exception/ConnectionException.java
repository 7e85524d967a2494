/*
 * Being a LauncherException, it is caught by handlers of that type, such as checkLicense.
 */
package com.taptap.pay.sdk.library.exception;

/**
 * The store app's billing service can't be bound.
 */
public class ConnectionException extends LauncherException {
    public ConnectionException(String message) {
        super(message);
    }
}
