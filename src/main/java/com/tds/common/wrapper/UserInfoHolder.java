/*
 * A single process-wide store of the user's fields as text, shared across threads through a
 * ConcurrentHashMap. put replaces any earlier value, and a null key or value is rejected.
 */
package com.tds.common.wrapper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The signed-in user's fields ("objectId", "sessionToken", ...), put by whoever signs the user in.
 */
public enum UserInfoHolder {
    INSTANCE;

    private final Map<String, String> fields = new ConcurrentHashMap<>();

    /**
     * Null for a field that was never put.
     */
    public String get(String key) {
        return fields.get(key);
    }

    public void put(String key, String value) {
        fields.put(key, value);
    }
}
