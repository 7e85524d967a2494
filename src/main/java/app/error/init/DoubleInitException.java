/*
 * Error for a repeated init, code 36865, with an empty message and a fixed description.
 */
package app.error.init;

import app.config.SdkConstants;
import app.error.BootstrapException;

public class DoubleInitException extends BootstrapException {

    public DoubleInitException() {
        super(SdkConstants.ErrorCodes.CODE_ALREADY_INITIALIZED, "you shouldn't init twice", "");
    }
}
