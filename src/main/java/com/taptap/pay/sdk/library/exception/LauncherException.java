/*
 * Base checked exception of the store service; checkLicense turns any of them into false.
 */
package com.taptap.pay.sdk.library.exception;

/**
 * The store app can't be used for licence and purchase checks.
 */
public class LauncherException extends Exception {
    public LauncherException(String message) {
        super(message);
    }
}
