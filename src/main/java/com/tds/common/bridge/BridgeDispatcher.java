/*
 * Contract for routing string commands to registered BridgeService instances, with results
 * returned through callbacks.
 */
package com.tds.common.bridge;

import android.app.Activity;

public interface BridgeDispatcher {

    void init(Activity activity);

    void call(String command, BridgeCallback bridgeCallback);

    void unregister(String classType);

    void register(Class<? extends BridgeService> serviceType, BridgeService service);
}
