/*
 * Error with code 80001 whose description and message are the same fixed text, so toJson reports
 * that text as error_description.
 */
package app.error.init;

import app.config.SdkConstants;
import app.error.BootstrapException;

public class TapSdkNotInitException extends BootstrapException {

    public TapSdkNotInitException() {
        super(SdkConstants.ErrorCodes.CODE_TAPSDK_NOT_INITIALIZED_ALT, "TapSdk not initialized yet", "TapSdk not initialized yet");
    }
}
