/*
 * Unchecked error with code CODE_INVALID_ACCOUNT (80004) and the caller's message.
 */
package app.error;

import app.config.SdkConstants;

public class InvalidAccountException extends BootstrapException {

    public InvalidAccountException(String message) {
        super(SdkConstants.CODE_INVALID_ACCOUNT, "invalid account", message);
    }
}
