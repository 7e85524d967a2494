/*
 * Holds one HttpClient per module tag for the whole process. send creates and stores the client,
 * then announces it on the io scheduler, and client looks it up later. A second send with the same
 * tag replaces the earlier client.
 */
package com.tds.common.net;

import app.util.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.common.core.reactive.schedulers.Schedulers;

/**
 * The HTTP clients of the SDK's modules, one a tag.
 */
public class NetService {
    private static final NetService INSTANCE = new NetService();
    private final Map<String, HttpClient> clients = new ConcurrentHashMap<>();

    public static NetService getInstance() {
        return INSTANCE;
    }

    /**
     * Registers the module's client under tag and announces it to the server in the background;
     * a failed announcement is logged.
     */
    public void send(String tag, Request request) {
        final HttpClient client = new HttpClient(request);
        // Stored before the announcement starts, so client(tag) works at once, even if the
        // announcement later fails.
        clients.put(tag, client);
        Schedulers.io().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    client.announce();
                } catch (Exception e) {
                    Logger.warn("client request failed: " + e);
                }
            }
        });
    }

    public HttpClient client(String tag) {
        HttpClient client = clients.get(tag);
        if (client == null) {
            // Calling client before send for the tag throws here instead of returning null.
            throw new IllegalStateException("no client was sent for " + tag);
        }
        return client;
    }
}
