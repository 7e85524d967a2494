/*
 * HttpClient appends these headers' query string right after the '?' of every request it builds.
 */
package com.tds.common.net.config;

import com.tds.common.net.SdkHeaders;

/**
 * The SDK's description of itself and the device, sent as the query of every request.
 */
public class HeaderConfig {
    public final SdkHeaders headers;

    public HeaderConfig(SdkHeaders headers) {
        this.headers = headers;
    }
}
