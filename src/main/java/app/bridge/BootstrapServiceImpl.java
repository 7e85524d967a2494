/*
 * Turns bridge calls into an InitConfig and passes it, with the activity, to TdsSdk.init. initSdk
 * takes a client id and a region flag directly, while init parses a JSON string that can also
 * carry a client token and a dbConfig object. setPreferredLanguage forwards its int unchanged. The
 * class has no mutable fields, so nothing carries over between calls.
 */
package app.bridge;

import android.app.Activity;

import app.TdsSdk;
import common.config.DbConfig;
import common.config.InitConfig;
import app.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class BootstrapServiceImpl implements BootstrapBridge {
    private static final int STATE_IDLE = 0;
    private static final int STATE_ACTIVE = 1;
    private static final int STATE_FAILED = 2;

    /**
     * A true isCN selects REGION_CN (1) and false selects REGION_INTL (2); both init paths use
     * this mapping.
     */
    private static final int REGION_CN = 1;
    private static final int REGION_INTL = 2;

    private static final int RESULT_OK = 0;
    private static final int RESULT_DONE = 1;

    private static final String LOGIN_CALLBACK_CODE = "loginCallbackCode";
    private static final String USER_STATUS_CALLBACK_CODE = "userStatusCallbackCode";
    private static final String USER_INFO_CODE = "getUserInfoCode";
    private static final String USER_DETAIL_INFO_CODE = "getUserDetailInfoCode";


    private String buildJsonResult(String wrapper, int code, String key) {
        if (wrapper == null) wrapper = "";
        JSONObject result = new JSONObject();
        try {
            result.put("wrapper", wrapper);
            result.put(key, code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    @Override
    public void initSdk(Activity activity, String clientId, boolean isCN) {
        Logger.info("TDS SDK init");
        // This path sets no client token and no database config on the builder.
        InitConfig config = new InitConfig.Builder()
                .activity(activity)
                .clientId(clientId)
                .region(isCN ? REGION_CN : REGION_INTL)
                .build();
        TdsSdk.init(activity, config);
    }

    @Override
    public void init(Activity activity, String initConfig) {
        // The raw config carries the client token, so it is not written to the log.
        Logger.info("TDS SDK init config");
        try {
            // Malformed JSON throws here, so the catch below prints the trace and TdsSdk.init
            // never runs; the bridge caller gets no error back.
            JSONObject jsonObject = new JSONObject(initConfig);
            JSONObject dbConfigJson = jsonObject.optJSONObject("dbConfig");
            // Without a dbConfig object, channel and gameVersion stay null and the database config
            // is enabled; with one, a missing channel or gameVersion becomes an empty string from
            // optString and a missing enable defaults to true.
            String channel = dbConfigJson != null ? dbConfigJson.optString("channel") : null;
            String gameVersion = dbConfigJson != null ? dbConfigJson.optString("gameVersion") : null;
            boolean enable = dbConfigJson == null || dbConfigJson.optBoolean("enable", true);
            DbConfig dbConfig = new DbConfig();
            dbConfig.setEnabled(enable);
            dbConfig.setChannel(channel);
            dbConfig.setGameVersion(gameVersion);

            // Missing top-level keys fall back too: clientID and clientToken become empty strings
            // and a missing isCN means false. Example: {"clientID":"x","isCN":true} gives client
            // id x, an empty token, REGION_CN and an enabled database config with null channel and
            // gameVersion.
            InitConfig config = new InitConfig.Builder()
                    .activity(activity)
                    .clientId(jsonObject.optString("clientID"))
                    .clientToken(jsonObject.optString("clientToken"))
                    .region(jsonObject.optBoolean("isCN") ? REGION_CN : REGION_INTL)
                    .dbConfig(dbConfig)
                    .build();
            TdsSdk.init(activity, config);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setPreferredLanguage(int preferredLanguage) {
        TdsSdk.setPreferredLanguage(preferredLanguage);
    }
}
