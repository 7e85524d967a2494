/*
 * One process-wide map of header names to values. As a ConcurrentHashMap it can be written from
 * any thread, but it rejects null names and values.
 */
package com.tds.common.net;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Headers added to every SdkHeaders query.
 */
public class ExtraHeaders {
    private static final ExtraHeaders INSTANCE = new ExtraHeaders();

    public final Map<String, String> headers = new ConcurrentHashMap<>();

    public static ExtraHeaders getInstance() {
        return INSTANCE;
    }
}
