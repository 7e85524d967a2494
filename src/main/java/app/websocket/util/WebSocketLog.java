package app.websocket.util;

import android.text.TextUtils;
import android.util.Log;

public class WebSocketLog {
    private static final String TAG = "webSocket";

    public static void logVerbose(String hit) {
        if (!TextUtils.isEmpty(hit)) {
        }
    }

    public static void logVerboseWith(String hit, Object msg) {
        if (!TextUtils.isEmpty(hit)) {
        }
    }

    public static void logError(String hit) {
        if (!TextUtils.isEmpty(hit)) {
            Log.e(TAG, hit);
        }

    }

    /**
     * An empty or null hit drops the whole entry, even when a throwable is given. Only the
     * throwable's message is logged, not its stack trace.
     */
    public static void logErrorWithThread(String hit, String threadName, Throwable throwable) {
        if (!TextUtils.isEmpty(hit)) {
            if (throwable != null) {
                Log.e(TAG, hit + " thread = " + threadName + " error = " + throwable.getMessage());
            } else {
                // With no throwable, the entry is still written with the thread name.
                WebSocketLog.logError(hit + " thread = " + threadName);
            }
        }
    }

    /**
     * Same as logErrorWithThread but without the thread name; an empty hit logs nothing.
     */
    public static void logErrorWithCause(String hit, Throwable throwable) {
        if (!TextUtils.isEmpty(hit)) {
            if (throwable != null) {
                Log.e(TAG, hit + " error = " + throwable.getMessage());
            } else {
                WebSocketLog.logError(hit);
            }
        }
    }
}
