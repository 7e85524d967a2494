/*
 * LicenseManager keeps this error over the fallback service's and shows the licence-error dialog
 * for it.
 */
package com.taptap.pay.sdk.library.exception;

/**
 * The installed store app is not signed by the store.
 */
public class InvalidSignatureException extends LauncherException {
    public InvalidSignatureException(String message) {
        super(message);
    }
}
