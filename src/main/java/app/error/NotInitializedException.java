/*
 * Error with code 80000 and an empty message, so toJson reports an empty error_description.
 */
package app.error;

import app.config.SdkConstants;

public class NotInitializedException extends BootstrapException {

    public NotInitializedException() {
        super(SdkConstants.CODE_NOT_INITIALIZED, "Not initialized yet", "");
    }
}
