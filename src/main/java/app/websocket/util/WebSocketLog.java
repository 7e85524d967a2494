package app.websocket.util;

import android.text.TextUtils;
import android.util.Log;

public class WebSocketLog {
    private static final String TAG = "webSocket";

    public static void logVerbose(String message) {
        if (!TextUtils.isEmpty(message)) {
        }
    }

    public static void logVerboseWith(String message, Object msg) {
        if (!TextUtils.isEmpty(message)) {
        }
    }

    public static void logError(String message) {
        if (!TextUtils.isEmpty(message)) {
            Log.e(TAG, message);
        }

    }

    /**
     * An empty or null message drops the whole entry, even when a throwable is given. Only the
     * throwable's message is logged, not its stack trace.
     */
    public static void logErrorWithThread(String message, String threadName, Throwable throwable) {
        if (!TextUtils.isEmpty(message)) {
            if (throwable != null) {
                Log.e(TAG, message + " thread = " + threadName + " error = " + throwable.getMessage());
            } else {
                // With no throwable, the entry is still written with the thread name.
                WebSocketLog.logError(message + " thread = " + threadName);
            }
        }
    }

    /**
     * Same as logErrorWithThread but without the thread name; an empty message logs nothing.
     */
    public static void logErrorWithCause(String message, Throwable throwable) {
        if (!TextUtils.isEmpty(message)) {
            if (throwable != null) {
                Log.e(TAG, message + " error = " + throwable.getMessage());
            } else {
                WebSocketLog.logError(message);
            }
        }
    }
}
