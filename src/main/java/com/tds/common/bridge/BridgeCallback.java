/*
 * Receives the result of a bridge call as one string.
 */
package com.tds.common.bridge;

public interface BridgeCallback {
    void onResult(String result);
}
