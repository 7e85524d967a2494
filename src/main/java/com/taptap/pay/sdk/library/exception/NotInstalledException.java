/*
 * A LauncherException subtype; without a signature failure, LicenseManager shows the install
 * dialog.
 */
package com.taptap.pay.sdk.library.exception;

/**
 * The store app is not installed.
 */
public class NotInstalledException extends LauncherException {
    public NotInstalledException(String message) {
        super(message);
    }
}
