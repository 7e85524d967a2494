package com.tds.common.net;

import static org.robolectric.Shadows.shadowOf;

import app.log.LogThread;
import app.sdk.common.log.LogManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.time.Duration;

import org.json.JSONArray;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Starts the stand-in server (stubs/server) in its own JVM once, and talks to its control routes.
 */
public final class StandIn {
    /**
     * A non-null value means the server has already been launched, so later start calls return at
     * once.
     */
    private static Process process;

    public static synchronized void start() throws IOException {
        if (process != null) {
            return;
        }
        // Uses the java binary of the running JVM, which must be able to launch a .java source
        // file directly.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // redirectErrorStream merges stderr into stdout, so a failing launch's first line ends up
        // in the exception message.
        process = new ProcessBuilder(java, "stubs/server/StandInServer.java", "target/standin.p12", "standin").redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        // Blocks until the child prints its first line. If the process exits silently, readLine
        // returns null and the message reads "did not start: null".
        String first = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        if (!"ready".equals(first) && !"busy".equals(first)) {
            throw new IOException("stand-in server did not start: " + first);
        }
        get("http://sdk-logs.example/stand-in/reset");
    }

    /**
     * Starts from a fresh log thread and an empty endpoint: messages that earlier tests left
     * pending go with their thread.
     */
    public static void freshLogs() throws Exception {
        start();
        // Quitting and then joining waits until the old thread has ended, so messages it still
        // held are dropped before the endpoint is reset.
        LogThread old = LogManager.getThread();
        old.quit();
        old.join();
        get("http://sdk-logs.example/stand-in/reset");
    }

    /**
     * Lets the log thread take what it was given and send what waits for the flush delay.
     */
    public static void flushLogs() {
        // The first idle runs what is already queued. The 5000 ms clock advance makes delayed
        // messages due, and the second idle runs them; without this order the delayed sends stay
        // pending.
        shadowOf(LogManager.getThread().getLooper()).idle();
        ShadowSystemClock.advanceBy(Duration.ofMillis(5000));
        shadowOf(LogManager.getThread().getLooper()).idle();
    }

    /**
     * The batches the log endpoint received.
     */
    public static JSONArray logs() throws Exception {
        return new JSONArray(get("http://sdk-logs.example/stand-in/logs"));
    }

    public static String get(String url) throws IOException {
        return send(new Http.Request.Builder().url(url));
    }

    public static String post(String url, String body) throws IOException {
        return send(new Http.Request.Builder().url(url).post(body.getBytes("UTF-8")));
    }

    /**
     * The response is closed in finally even if reading the body throws. The status is not
     * checked, so an error body is returned as is.
     */
    private static String send(Http.Request.Builder request) throws IOException {
        Http.Response response = Http.getInstance().client().newCall(request.build()).execute();
        try {
            return response.body().string();
        } finally {
            response.close();
        }
    }
}
