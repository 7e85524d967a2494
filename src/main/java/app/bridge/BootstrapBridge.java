/*
 * Declares the calls exposed through the bridge service named TapBootstrapService; each
 * BridgeMethod value is the external call name and each BridgeParam value is the key its argument
 * is read under.
 */
package app.bridge;

import android.app.Activity;

import com.tds.common.bridge.BridgeService;
import com.tds.common.bridge.annotation.BridgeMethod;
import com.tds.common.bridge.annotation.BridgeParam;
import com.tds.common.bridge.annotation.BridgeServiceName;

@BridgeServiceName("TapBootstrapService")
public interface BootstrapBridge extends BridgeService {
    @BridgeMethod(value = "init")
    void initSdk(Activity activity, @BridgeParam(value = "clientID") String clientId, @BridgeParam(value = "regionType") boolean isCN);

    /**
     * The config JSON string is read under the key initWithConfig, the same text as the call name.
     */
    @BridgeMethod(value = "initWithConfig")
    void init(Activity activity, @BridgeParam(value = "initWithConfig") String initConfig);

    @BridgeMethod(value = "setPreferredLanguage")
    void setPreferredLanguage(@BridgeParam(value = "preferredLanguage") int preferredLanguage);
}
