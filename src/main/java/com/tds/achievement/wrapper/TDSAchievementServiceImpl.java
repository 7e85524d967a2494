/*
 * Implements the achievement bridge service by forwarding calls to the static TapAchievement API
 * and turning its results into JSON strings for a BridgeCallback. init parses a JSON config into
 * an InitConfig and passes an AccountProvider that reads the user id and session token from
 * UserInfoHolder whenever asked. The fetch methods answer asynchronously with a list plus an
 * error, while the local list getters answer at once with only a list. registerCallback sends SDK
 * init outcomes and per-achievement status updates through one callback, told apart by the
 * initCallback flag.
 */
package com.tds.achievement.wrapper;

import android.app.Activity;

import com.tds.achievement.AchievementCallback;
import com.tds.achievement.AchievementException;
import com.tds.achievement.GetAchievementListCallBack;
import com.tds.achievement.TapAchievement;
import com.tds.achievement.TapAchievementBean;
import com.tds.common.bridge.BridgeCallback;
import com.tds.common.net.json.JsonUtil;
import com.tds.common.wrapper.UserInfoHolder;

import androidx.annotation.Keep;
import tds.foundation.core.entities.AccessToken;
import tds.foundation.core.entities.AccountProvider;
import app.sdk.common.log.LogManager;
import app.util.Logger;
import common.config.InitConfig;
import app.common.core.reactive.Single;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class TDSAchievementServiceImpl implements TDSAchievementService {
    private final static String TAG = TDSAchievementServiceImpl.class.getSimpleName();
    /**
     * A separate named logger for achievement calls; init uses the static Logger instead.
     */
    private app.log.Logger logger = LogManager.getLogger("achievement_log");

    @Override
    public void fetchAllAchievementList(BridgeCallback callback) {
        logger.log(TAG, "fetchAllAchievementList");
        // The result arrives later on the SDK's callback. The map always carries an error entry,
        // which is null on success, next to the list, and callback.onResult is invoked once per
        // SDK response.
        TapAchievement.fetchAllAchievementList(new GetAchievementListCallBack() {
            @Override
            public void onGetAchievementList(List<TapAchievementBean> achievementModel, AchievementException achievementException) {
                Map<String, Object> map = new HashMap<>(2);
                map.put("error", achievementException == null ? null : achievementException.toJSON());
                map.put("list", achievementModel);
                callback.onResult(JsonUtil.toJson(map));
            }
        });
    }

    @Override
    public void fetchUserAchievementList(BridgeCallback callback) {
        logger.log(TAG, "fetchUserAchievementList");
        TapAchievement.fetchUserAchievementList(new GetAchievementListCallBack() {
            @Override
            public void onGetAchievementList(List<TapAchievementBean> achievementModel, AchievementException achievementException) {
                Map<String, Object> map = new HashMap<>(2);
                map.put("error", achievementException == null ? null : achievementException.toJSON());
                map.put("list", achievementModel);
                callback.onResult(JsonUtil.toJson(map));
            }
        });
    }

    @Override
    public void getLocalAllAchievementList(BridgeCallback callback) {
        logger.log(TAG, "getLocalAllAchievementList");
        // Local lists are read synchronously from the SDK, so there is no error entry and onResult
        // runs before this method returns.
        Map<String, Object> map = new HashMap<>(1);
        map.put("list", TapAchievement.getLocalAllAchievementList());
        callback.onResult(JsonUtil.toJson(map));
    }

    @Override
    public void getLocalUserAchievementList(BridgeCallback callback) {
        logger.log(TAG, "getLocalUserAchievementList onResult");
        Map<String, Object> map = new HashMap<>(1);
        map.put("list", TapAchievement.getLocalUserAchievementList());
        callback.onResult(JsonUtil.toJson(map));
    }

    @Override
    public void growSteps(String id, int grow) {
        logger.log(TAG, "growSteps");
        TapAchievement.growSteps(id, grow);
    }

    @Override
    public void init(Activity context, String config) {
        // The config is logged only after masking, so the raw clientToken never reaches the log
        // line.
        Logger.info(String.format("TDS SDK init config:%s", maskClientToken(config)));
        try {
            JSONObject jsonObject = new JSONObject(config);
            String clientID = jsonObject.optString("clientID");
            String clientToken = jsonObject.optString("clientToken");
            // A missing or false isCN selects region 2; only an explicit true selects region 1.
            InitConfig initConfig = new InitConfig.Builder().activity(context).clientId(clientID).clientToken(clientToken).region(jsonObject.optBoolean("isCN") ? 1 : 2).build();
            // The provider reads UserInfoHolder on every call rather than capturing values now, so
            // it reports whichever objectId and sessionToken are stored at the moment the SDK
            // asks.
            TapAchievement.init(context, initConfig, new AccountProvider() {

                @Override
                public Single<Map<String, String>> getUserInfo() {
                    Logger.info("Achievement getUserInfo");
                    Map<String, String> map = new HashMap<>(1);
                    map.put("user_id", UserInfoHolder.INSTANCE.get("objectId"));
                    return Single.just(map);
                }

                @Override
                public AccessToken getAccessToken() {
                    Logger.info("Achievement GetAccessToken");
                    return new AccessToken(UserInfoHolder.INSTANCE.get("sessionToken"));
                }
            });

        } catch (JSONException e) {
            // If config is not valid JSON, the stack trace is printed and TapAchievement.init is
            // never reached.
            e.printStackTrace();
        }

    }

    // Keeps the client token out of the log output.
    private static String maskClientToken(String config) {
        // A null config yields null here, which String.format then renders as the text null.
        if (config == null) {
            return null;
        }
        try {
            JSONObject masked = new JSONObject(config);
            // Only the token value is replaced and other keys stay as they are; for example
            // {"clientID":"a","clientToken":"x"} becomes {"clientID":"a","clientToken":"***"}.
            if (masked.has("clientToken")) {
                masked.put("clientToken", "***");
            }
            return masked.toString();
        } catch (JSONException e) {
            // Returns a placeholder instead of the original text, so an unparsable config cannot
            // leak its token into the log.
            return "<unparsable>";
        }
    }

    @Override
    public void initData() {
        logger.log(TAG, "init data");
        TapAchievement.initData();
    }

    @Override
    public void initWithTap(Activity activity, String appId, String tapToken) {
        logger.log(TAG, "initWithTap");
    }

    @Override
    public void initWithXD(Activity activity, String appId, String xdToken) {
        logger.log(TAG, "initWithXD");
    }

    @Override
    public void makeSteps(String id, int numStep) {
        logger.log(TAG, "makeSteps");
        TapAchievement.makeSteps(id, numStep);
    }

    @Override
    public void reach(String id) {
        logger.log(TAG, "reach");
        TapAchievement.reach(id);
    }

    @Override
    public void registerCallback(BridgeCallback callback) {
        logger.log(TAG, "registerCallback");
        // One BridgeCallback receives every event. initCallback is true for an init success or
        // failure and false for a status update, which is how the receiver tells the message kinds
        // apart.
        TapAchievement.registerCallback(new AchievementCallback() {
            @Override
            public void onAchievementSDKInitFail(AchievementException e) {
                Map<String, Object> map = new HashMap<>();
                map.put("initCallback", true);
                map.put("error", e.toJSON());
                callback.onResult(JsonUtil.toJson(map));
            }

            @Override
            public void onAchievementSDKInitSuccess() {
                Map<String, Object> map = new HashMap<>();
                map.put("initCallback", true);
                callback.onResult(JsonUtil.toJson(map));
            }

            @Override
            public void onAchievementStatusUpdate(TapAchievementBean model, AchievementException e) {
                Map<String, Object> map = new HashMap<>();
                map.put("initCallback", false);
                // Unlike the fetch methods, this adds an error entry only when there is one, so a
                // successful update carries only initCallback and achievementModel.
                if (e != null) {
                    map.put("error", e.toJSON());
                }
                map.put("achievementModel", model);
                callback.onResult(JsonUtil.toJson(map));
            }
        });
    }

    @Override
    public void setShowToast(boolean showToast) {
        logger.log(TAG, "setShowToast");
        TapAchievement.setShowToast(showToast);
    }

    @Override
    public void showAchievementPage() {
        logger.log(TAG, "showAchievementPage");
        TapAchievement.showAchievementPage();
    }
}
