/*
 * Wraps a BodyFactory that HttpClient calls on every announcement. When the factory returns null,
 * {} is posted.
 */
package com.tds.common.net.config;

import app.common.core.body.RequestBodyData;

/**
 * Makes the body of a client's announcement each time it is sent; null sends none.
 */
public class BodyConfig {
    public interface BodyFactory {
        RequestBodyData<?> create();
    }

    public final BodyFactory factory;

    public BodyConfig(BodyFactory factory) {
        this.factory = factory;
    }
}
