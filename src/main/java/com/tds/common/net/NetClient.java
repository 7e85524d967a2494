/*
 * Builds the per-module RequestConfig. getInstance returns a fresh builder on every call. The
 * built config pairs the header config, used as every request's query, with the body config, used
 * for the announcement. Both may be left null; HttpClient then adds no SDK headers and announces
 * with {}.
 */
package com.tds.common.net;

import com.tds.common.net.config.BodyConfig;
import com.tds.common.net.config.HeaderConfig;

/**
 * Starts the configuration of a module's requests.
 */
public class NetClient {

    public static RequestConfig.Builder getInstance() {
        return new RequestConfig.Builder();
    }

    public static class RequestConfig {
        public final HeaderConfig headers;
        public final BodyConfig body;

        RequestConfig(Builder builder) {
            headers = builder.headers;
            body = builder.body;
        }

        public static class Builder {
            private HeaderConfig headers;
            private BodyConfig body;

            public Builder headers(HeaderConfig headers) {
                this.headers = headers;
                return this;
            }

            public Builder body(BodyConfig body) {
                this.body = body;
                return this;
            }

            public RequestConfig build() {
                return new RequestConfig(this);
            }
        }
    }
}
