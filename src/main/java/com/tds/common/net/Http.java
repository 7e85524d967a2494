/*
 * Request.Builder builds a request, Client and Call run it, and the result is a Response that
 * wraps the connection and its body stream. execute sends the headers and the optional body, then
 * reads the status. For 4xx and 5xx the body comes from the error stream, so callers can read the
 * server's answer either way. Body.string reads the stream once and closes it, and Response.close
 * disconnects, so the body has to be read before close.
 */
package com.tds.common.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A small HTTP client over HttpURLConnection.
 */
public class Http {
    /**
     * Used for both the connect and the read timeout, 15 seconds each, and set on every new
     * connection.
     */
    private static final int TIMEOUT_MS = 15000;
    private static final Http INSTANCE = new Http();
    /**
     * One Client serves all callers. It holds no state, and each Call opens its own connection.
     */
    private final Client client = new Client();

    public static Http getInstance() {
        return INSTANCE;
    }

    public Client client() {
        return client;
    }

    public static class Client {
        public Call newCall(Request request) {
            return new Call(request);
        }
    }

    public static class Call {
        private final Request request;

        Call(Request request) {
            this.request = request;
        }

        /**
         * Any status comes back as a Response; only a failed connection throws.
         */
        public Response execute() throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod(request.method);
            for (Map.Entry<String, String> header : request.headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // Only post sets a body. setDoOutput must come before getOutputStream, and the stream
            // is closed before the response is read.
            if (request.body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(request.body);
                }
            }
            // getResponseCode sends the request if it has not gone yet and blocks until the status
            // line arrives. An IOException here means no answer came.
            int code = connection.getResponseCode();
            // getErrorStream can be null when the server sent no body, and Body.string turns that
            // into an empty string.
            InputStream stream = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new Response(connection, code, stream);
        }
    }

    public static class Request {
        final String url;
        final String method;
        final Map<String, String> headers;
        final byte[] body;

        Request(Builder builder) {
            url = builder.url;
            method = builder.method;
            // Request keeps the builder's own map, so headers added to the builder after build
            // also appear in the built request.
            headers = builder.headers;
            body = builder.body;
        }

        public static class Builder {
            private String url;
            private String method = "GET";
            /**
             * LinkedHashMap keeps insertion order, and a later header with the same name replaces
             * the earlier value.
             */
            private final Map<String, String> headers = new LinkedHashMap<>();
            private byte[] body;

            public Builder url(String url) {
                this.url = url;
                return this;
            }

            public Builder header(String name, String value) {
                headers.put(name, value);
                return this;
            }

            public Builder post(byte[] body) {
                this.method = "POST";
                this.body = body;
                return this;
            }

            public Request build() {
                return new Request(this);
            }
        }
    }

    public static class Response {
        private final HttpURLConnection connection;
        private final int code;
        private final Body body;

        Response(HttpURLConnection connection, int code, InputStream stream) {
            this.connection = connection;
            this.code = code;
            this.body = new Body(stream);
        }

        public int code() {
            return code;
        }

        /**
         * Only 200 to 299 count as success, so a 3xx that is left unfollowed counts as a failure.
         */
        public boolean isSuccessful() {
            return code >= 200 && code < 300;
        }

        public Body body() {
            return body;
        }

        public void close() {
            connection.disconnect();
        }
    }

    public static class Body {
        private final InputStream stream;

        Body(InputStream stream) {
            this.stream = stream;
        }

        public InputStream byteStream() {
            return stream;
        }

        /**
         * Reads to the end in 8 KiB chunks, closes the stream and decodes the bytes as UTF-8. The
         * body can therefore be read only once.
         */
        public String string() throws IOException {
            if (stream == null) {
                return "";
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = stream.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            stream.close();
            return out.toString("UTF-8");
        }
    }
}
