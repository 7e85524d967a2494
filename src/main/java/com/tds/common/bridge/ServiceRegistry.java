/*
 * Holds one process-wide map from service interface class to implementation. Because the class is
 * the key, registering the same class again replaces the earlier instance. findService picks an
 * entry by its @BridgeServiceName value, while unregister matches on the fully qualified class
 * name instead. The ConcurrentHashMap lets these scans run while other threads register.
 */
package com.tds.common.bridge;

import com.tds.common.bridge.annotation.BridgeServiceName;
import com.tds.common.bridge.exception.BridgeErrorCode;
import com.tds.common.bridge.exception.BridgeException;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public enum ServiceRegistry {
    INSTANCE;
    private Map<Class<? extends BridgeService>, BridgeService> services = new ConcurrentHashMap<>();

    public Map.Entry<Class<? extends BridgeService>, BridgeService> findService(String typeName) {
        Iterator<Map.Entry<Class<? extends BridgeService>, BridgeService>> iterator = services.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Class<? extends BridgeService>, BridgeService> entry = iterator.next();
            BridgeServiceName name = entry.getKey().getAnnotation(BridgeServiceName.class);
            // Classes without the annotation are skipped. For example, "TDSAchievementService"
            // matches the entry keyed by that interface, and when nothing matches a
            // BridgeException is thrown instead of returning null.
            if (name != null && typeName.equals(name.value()))
                return entry;
        }
        throw new BridgeException(BridgeErrorCode.COMMAND_SERVICE_ERROR.getCode());
    }

    public void register(Class<? extends BridgeService> serviceType, BridgeService service) {
        this.services.put(serviceType, service);
    }

    /**
     * Removes the service registered under the class of this name.
     */
    public void unregister(String classType) {
        Iterator<Class<? extends BridgeService>> iterator = services.keySet().iterator();
        while (iterator.hasNext()) {
            // getName gives the qualified name, such as
            // com.tds.achievement.wrapper.TDSAchievementService, not the annotation value that
            // findService uses.
            if (iterator.next().getName().equals(classType)) {
                iterator.remove();
            }
        }
    }
}
