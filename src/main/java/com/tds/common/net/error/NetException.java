/*
 * An IOException, so it passes through the same throws clauses as a failed connection; status and
 * body identify the server's refusal.
 */
package com.tds.common.net.error;

import java.io.IOException;

/**
 * A request the server refused: its HTTP status and the body it answered with.
 */
public class NetException extends IOException {
    public final int status;
    public final String body;

    public NetException(int status, String body) {
        super("HTTP " + status + ": " + body);
        this.status = status;
        this.body = body;
    }
}
