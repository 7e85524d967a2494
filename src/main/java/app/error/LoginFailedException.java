/*
 * Unchecked error with code CODE_LOGIN_FAILED (36869) and the caller's message.
 */
package app.error;

import app.config.SdkConstants;

public class LoginFailedException extends BootstrapException {

    public LoginFailedException(String message) {
        super(SdkConstants.ErrorCodes.CODE_LOGIN_FAILED, "login fail", message);
    }
}
