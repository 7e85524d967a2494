/*
 * Declares the logging calls exposed through the bridge under a fixed service name. init takes an
 * activity and a JSON-encoded log config, and log passes one message for a named SDK and tag. Each
 * argument's bridge parameter name is fixed by its annotation.
 */
package d.f.a.i.bridge;

import android.app.Activity;

import com.tds.common.bridge.BridgeService;
import com.tds.common.bridge.annotation.BridgeMethod;
import com.tds.common.bridge.annotation.BridgeParam;
import com.tds.common.bridge.annotation.BridgeServiceName;

@BridgeServiceName("TDSLoggerService")
public interface LogService extends BridgeService {

    @BridgeMethod("init")
    void init(Activity activity, @BridgeParam("LogConfig") String logConfigJson);

    @BridgeMethod("log")
    void log(@BridgeParam("sdkName") String sdkName,
             @BridgeParam("tag") String tag,
             @BridgeParam("message") String message);

}
