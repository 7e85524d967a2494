/*
 * Implements the bridge logging service by handing each call to LogManager. init parses the config
 * JSON and records a fresh configuration built from it, and log writes through the logger for the
 * named SDK.
 */
package d.f.a.i.bridge;

import android.app.Activity;

import app.sdk.common.log.LogManager;
import app.log.model.LogConfig;

import com.tds.common.net.json.JsonUtil;

import org.json.JSONException;

public class LogServiceImpl implements LogService {

    @Override
    public void log(String sdkName, String tag, String message) {
        LogManager
                .getLogger(sdkName)
                .write(tag, message);

    }

    @Override
    public void init(Activity activity, String logConfigJson) {
        LogConfig logConfig;
        try {
            logConfig = JsonUtil.fromJson(logConfigJson, LogConfig.class);
            // Only the game id and the two version fields are copied from the parsed JSON, and the
            // activity comes from the call. A parse failure only prints the stack trace, so
            // nothing is recorded.
            LogManager.record(new LogConfig.Builder()
                    .setGameId(logConfig.gameId)
                    .setGameVersionCode(logConfig.gameVersionCode)
                    .setGameVersionName(logConfig.gameVersionName)
                    .withActivity(activity)
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
