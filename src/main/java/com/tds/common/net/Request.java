/*
 * An immutable pair of a module's base URL and its RequestConfig, built by RequestBuilder and
 * passed to NetService.send. HttpClient appends each path straight onto url and reads config's
 * headers and body without a null check on config, so config must be set.
 */
package com.tds.common.net;

/**
 * A module's base URL and the configuration of its requests.
 */
public class Request {
    public final String url;
    public final NetClient.RequestConfig config;

    Request(RequestBuilder builder) {
        url = builder.url;
        config = builder.config;
    }

    public static class RequestBuilder {
        private String url;
        private NetClient.RequestConfig config;

        public RequestBuilder url(String url) {
            this.url = url;
            return this;
        }

        public RequestBuilder config(NetClient.RequestConfig config) {
            this.config = config;
            return this;
        }

        public Request build() {
            return new Request(this);
        }
    }
}
