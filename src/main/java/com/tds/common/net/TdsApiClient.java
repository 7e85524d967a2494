/*
 * Each post builds a URL from the base URL, the path and the encoded query, posts the body as
 * UTF-8 JSON through Http and returns the answer text. When the config's enabled flag is on, which
 * is the default, Logger.info records every URL, status and answer.
 */
package com.tds.common.net;

import app.util.Logger;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

/**
 * Posts JSON bodies under one base URL.
 */
public class TdsApiClient {
    private final String baseUrl;
    private final TdsHttp.Config config;

    TdsApiClient(Builder builder) {
        baseUrl = builder.baseUrl;
        config = builder.config;
    }

    /**
     * Returns the answer's body; a status outside 2xx or a failed connection throws.
     */
    public String post(String path, Map<String, String> query, Map<String, String> headers, JSONObject body)
            throws IOException {
        StringBuilder url = new StringBuilder(baseUrl).append(path);
        // If the path already has a query, the pairs follow '&'. For example, base "/v1", path
        // "/log?x=1" and query {a=b} give "/v1/log?x=1&a=b".
        char separator = url.indexOf("?") < 0 ? '?' : '&';
        // query, headers and body must be non-null; an empty map adds nothing.
        for (Map.Entry<String, String> entry : query.entrySet()) {
            // URLEncoder uses form encoding, so a space becomes '+'.
            url.append(separator).append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            separator = '&';
        }
        Http.Request.Builder request = new Http.Request.Builder().url(url.toString())
                .post(body.toString().getBytes("UTF-8"));
        for (Map.Entry<String, String> header : headers.entrySet()) {
            request.header(header.getKey(), header.getValue());
        }
        Http.Response response = Http.getInstance().client().newCall(request.build()).execute();
        try {
            // Read before the status check so that both the logged line and the IOException
            // message carry the server's answer.
            String answer = response.body().string();
            if (config.enabled) {
                Logger.info("POST " + url + " -> " + response.code() + " " + answer);
            }
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " from " + url + ": " + answer);
            }
            return answer;
        } finally {
            response.close();
        }
    }

    public static class Builder {
        private String baseUrl = "";
        /**
         * The defaults are an empty base URL, in which case path has to be the full URL, and
         * logging on.
         */
        private TdsHttp.Config config = TdsHttp.builder().build();

        public Builder baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder httpConfig(TdsHttp.Config config) {
            this.config = config;
            return this;
        }

        public TdsApiClient build() {
            return new TdsApiClient(this);
        }
    }
}
