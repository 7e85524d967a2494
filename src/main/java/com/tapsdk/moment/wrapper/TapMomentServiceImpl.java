/*
 * Implements the bridge interface by logging each call with its arguments and then forwarding it
 * to the static TapMoment API, so the class keeps no state beyond its logger. Two methods do more
 * than forward. directlyOpen parses its extras JSON string into a string map. setCallback wraps
 * the bridge callback so each TapMoment result goes back as a JSON object with code and message
 * fields. setRequestOrientation maps TapMoment orientation constants to Android screen
 * orientations and applies them to the given Activity.
 */
package com.tapsdk.moment.wrapper;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.tapsdk.moment.TapMoment;
import com.tds.common.bridge.BridgeCallback;
import com.tds.common.net.json.JsonUtil;

import app.log.Logger;
import app.sdk.common.log.LogManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TapMomentServiceImpl implements TapMomentService {

    private static final String TAG = "TapMomentServiceImpl";

    private Logger logger = LogManager.getLogger("common_log");

    @Override
    public void close() {
        logger.log(TAG, "close");
        TapMoment.close();
    }

    @Override
    public void closeWithConfirmWindow(String title, String content) {
        logger.log(TAG, "closeWithConfirmWindow(title:" + title + ",content:" + content + ")");
        TapMoment.closeWithConfirmWindow(title, content);
    }

    @Override
    public void directlyOpen(int config, String page, String extras) {
        logger.log(TAG, "directlyOpen(config::" + config + ",page:" + page + ",extras:" + extras);
        // Any JSONException, from a malformed extras string or a failing get, is printed and
        // TapMoment.directlyOpen is then not called at all.
        try {
            Map<String, String> extrasMap = new HashMap<>();

            JSONObject extrasJson = new JSONObject(extras);
            Iterator<String> keys = extrasJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Keys whose value is JSON null are skipped and never reach the map; for example
                // {"a":"x","b":null} yields a map holding only a -> x.
                if (!extrasJson.isNull(key)) {
                    extrasMap.put(key, (String) extrasJson.get(key));
                }
            }
            TapMoment.directlyOpen(config, page, extrasMap);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void fetchNotification() {
        logger.log(TAG, "fetchNotification");
        TapMoment.fetchNotification();
    }

    @Override
    public void init(String clientId, Activity activity) {
        logger.log(TAG, "init(clientId:" + clientId + ")");
        // The argument order differs from the bridge signature: TapMoment takes the Activity
        // first, then the client id.
        TapMoment.init(activity, clientId);
    }

    @Override
    public void init(String clientId, Activity activity, boolean regionType) {
        logger.log(TAG, "init(clientId:" + clientId + ",isCN:" + regionType + ")");
        // regionType is logged under the label isCN but forwarded unchanged.
        TapMoment.init(activity, clientId, regionType);
    }

    @Override
    public void open(int config) {
        logger.log(TAG, "open(config:" + config + ")");
        TapMoment.open(config);
    }

    @Override
    public void openSceneEntry(int config, String sceneId) {
        logger.log(TAG, "openSceneEntry(config:" + config + ",sceneId:" + sceneId + ")");
        TapMoment.openSceneEntry(config, sceneId);
    }

    @Override
    public void openUserCenter(int config, String userId) {
        logger.log(TAG, "openUserCenter(config:" + config + ",userId:" + userId + ")");
        TapMoment.openUserCenter(config, userId);
    }

    @Override
    public void publish(int config, String[] imagePaths, String content) {
        logger.log(TAG, "publish(config:" + config + ",imagePaths:" + Arrays.toString(imagePaths) + ",content:" + content + ")");
        TapMoment.publish(config, imagePaths, content);
    }

    @Override
    public void publishVideo(int config, String[] videoPaths, String title, String desc) {
        logger.log(TAG, "publishVideo(config:" + config + ",videoPaths:" + Arrays.toString(videoPaths) + ",title:" + title + ",desc:" + desc + ")");
        TapMoment.publishVideo(config, videoPaths, title, desc);
    }

    @Override
    public void publishVideo(int config, String[] videoPaths, String[] imagePaths, String title, String desc) {
        logger.log(TAG, "publishVideo(config:" + config + ",videoPaths:" + Arrays.toString(videoPaths) + ",imagePaths:" + Arrays.toString(imagePaths) + ",title:" + title + ",desc:" + desc + ")");
        TapMoment.publishVideo(config, videoPaths, imagePaths, title, desc);
    }

    @Override
    public void setCallback(final BridgeCallback callback) {
        logger.log(TAG, "setCallback");
        // A fresh TapMoment callback is registered on every call; it captures the bridge callback,
        // so a result with code 200 and message ok reaches the bridge as a JSON object holding
        // code 200 and message ok.
        TapMoment.setCallback(new TapMoment.TapMomentCallback() {
            @Override
            public void onCallback(int code, String message) {
                Map<String, Object> map = new HashMap<>();
                map.put("code", code);
                map.put("message", message);
                callback.onResult(JsonUtil.toJson(map));
            }
        });
    }

    @Override
    public void setRequestOrientation(Activity activity, int orientation) {
        logger.log(TAG, "setRequestOrientation(orientation:" + orientation + ")");
        int requestOrientation;
        // Portrait maps to fixed portrait, landscape to sensor landscape (either landscape
        // direction), and both default and sensor to sensor-driven rotation.
        if (orientation == TapMoment.ORIENTATION_PORTRAIT) {
            requestOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else if (orientation == TapMoment.ORIENTATION_LANDSCAPE) {
            requestOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        } else if (orientation == TapMoment.ORIENTATION_DEFAULT || orientation == TapMoment.ORIENTATION_SENSOR) {
            requestOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
        } else {
            // Any other value returns early and leaves the Activity's current orientation
            // untouched.
            return;
        }
        activity.setRequestedOrientation(requestOrientation);
    }
}
