/*
 * Stand-in for the moments (community) module, whose pages come from a server that can't be had
 * here: it records each call with its arguments and keeps the callback, so a test can answer
 * through it.
 */
package com.tapsdk.moment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TapMoment {
    public static final int ORIENTATION_DEFAULT = -1;
    public static final int ORIENTATION_LANDSCAPE = 0;
    public static final int ORIENTATION_PORTRAIT = 1;
    public static final int ORIENTATION_SENSOR = 2;

    public interface TapMomentCallback {
        void onCallback(int code, String message);
    }

    /**
     * Each call as its name followed by its arguments.
     */
    public static final List<List<Object>> calls = new ArrayList<>();
    private static TapMomentCallback callback;

    private static void record(String name, Object... args) {
        List<Object> call = new ArrayList<>();
        call.add(name);
        call.addAll(Arrays.asList(args));
        calls.add(call);
    }

    public static TapMomentCallback getCallback() {
        return callback;
    }

    public static void setCallback(TapMomentCallback momentCallback) {
        callback = momentCallback;
        record("setCallback");
    }

    public static void init(android.app.Activity activity, String clientId) {
        record("init", activity, clientId);
    }

    public static void init(android.app.Activity activity, String clientId, boolean isCN) {
        record("init", activity, clientId, isCN);
    }

    /**
     * Only records the call in this stub, while the real TapMoment opens the moments page.
     */
    public static void open(int config) {
        record("open", config);
    }

    public static void close() {
        record("close");
    }

    public static void closeWithConfirmWindow(String title, String content) {
        record("closeWithConfirmWindow", title, content);
    }

    public static void openUserCenter(int config, String userId) {
        record("openUserCenter", config, userId);
    }

    public static void publish(int config, String[] imagePaths, String content) {
        record("publish", config, Arrays.asList(imagePaths), content);
    }

    public static void publishVideo(int config, String[] videoPaths, String title, String desc) {
        record("publishVideo", config, Arrays.asList(videoPaths), title, desc);
    }

    public static void publishVideo(int config, String[] videoPaths, String[] imagePaths, String title, String desc) {
        record("publishVideo", config, Arrays.asList(videoPaths), Arrays.asList(imagePaths), title, desc);
    }

    public static void openSceneEntry(int config, String sceneId) {
        record("openSceneEntry", config, sceneId);
    }

    public static void directlyOpen(int config, String page, java.util.Map<String, String> extras) {
        record("directlyOpen", config, page, extras);
    }

    /**
     * Only records the call in this stub, while the real TapMoment asks its server for new
     * notifications and reports the result through the callback.
     */
    public static void fetchNotification() {
        record("fetchNotification");
    }
}
