/*
 * Marker interface with no methods for types the registry can hold.
 */
package com.tds.common.bridge;

public interface BridgeService {
}
