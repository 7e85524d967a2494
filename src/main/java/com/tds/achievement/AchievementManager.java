/*
 * Singleton entry point for the achievement feature. init records the activity, account source and
 * client id, sends the client request under TAG and creates the two stores. initAchievements then
 * loads the catalog into the cache store, resolves the user id, loads the user store, and only on
 * that success sets initialized. Public step and reach calls check initialized, find a bean
 * through getBean (user store first, catalog copy second), change it in applyActionCore, persist
 * it through the user store and report to the shared callback. Calls therefore need the order
 * init, setCallback, initAchievements before any progress, list or overlay call; until then those
 * calls report SDK_NOT_INIT.
 */
package com.tds.achievement;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import app.log.Logger;
import app.log.model.LogConfig;
import app.sdk.common.log.LogManager;
import app.common.core.util.ActivityProvider;
import app.util2.DeviceGuid;
import app.common.core.util.Preconditions;

import com.tds.achievement.ui.AchievementDialogManager;
import com.tds.common.net.NetClient;
import com.tds.common.net.NetService;
import com.tds.common.net.Request;
import com.tds.common.net.SdkHeaders;
import com.tds.common.net.config.BodyConfig;
import com.tds.common.net.config.HeaderConfig;

import app.common.core.body.ClientRequestBody;
import app.common.core.body.RequestBodyData;
import common.config.InitConfig;
import tds.foundation.core.entities.AccessToken;
import tds.foundation.core.entities.AccountProvider;
import app.common.core.reactive.SingleObserver;
import app.common.core.reactive.android.schedulers.AndroidSchedulers;
import app.common.core.reactive.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

class AchievementManager {

    public static final String TAG = "TapAchievement";
    public static final String CLASS_TAG = "a";
    public static final String VERSION_NAME = BuildConfig.LIBRARY_VERSION_NAME;
    public static final int VERSION_CODE = BuildConfig.LIBRARY_VERSION_CODE;

    /**
     * Action codes dispatched by the switch in applyActionCore; they are private and compared only
     * there, so they just need to be distinct (0, 1, 2).
     */
    private static final int ACTION_REACH = 0;
    private static final int ACTION_GROW = ACTION_REACH + 1;
    private static final int ACTION_MAKE_STEPS = ACTION_GROW + 1;
    /**
     * Assigned in init after the log tag is registered and null until then, so the logging paths
     * below expect init to have run first.
     */
    private static Logger LOGGER;
    /**
     * Created by getInstance; all state below lives on this one object and carries over repeated
     * init calls, except what init reassigns.
     */
    private static AchievementManager INSTANCE = null;
    private String clientId;
    private AccountProvider userInfoSource;
    private AchievementCallback callback;
    private CacheStore cacheStore;
    private AchievementSyncManager userStore;
    private String userId;
    /**
     * Reset to false by each init and set true only after both stores load in initAchievements;
     * every public progress, list and overlay call checks it.
     */
    private boolean initialized = false;
    /**
     * When true, a bean crossing into the fully reached state opens its detail dialog; changed
     * through setReachNotifyEnabled.
     */
    private boolean reachNotifyEnabled = true;
    /**
     * Weak, so the manager does not keep the init activity alive; getActivity can return null once
     * it is collected. The stores' constructors and file paths read the activity through
     * getActivity.
     */
    private WeakReference<Activity> activityRef;

    private AchievementManager() {
    }

    /**
     * Shared path for the public progress calls; it is never silent, so changes go through the
     * user store's refresh.
     */
    private void applyAction(int action, String id, int steps) {
        applyActionCore(action, id, steps, false);
    }

    /**
     * Applies one action to the bean for id. isFullReached is sampled before the change so the
     * dialog shows only on the transition: a bean at 4 of 5 steps growing by 1 triggers it, while
     * reaching an already reached bean does not. silence true marks the bean unchanged and writes
     * the user store to disk; false calls the user store's refresh instead. The callback then gets
     * the bean with no error. An id found in neither store yields a fresh bean carrying only that
     * id, plus ACHIEVEMENT_NOT_FOUND, and no store is touched.
     */
    private void applyActionCore(int action, String id, int steps, boolean silence) {
        final TapAchievementBean bean = getBean(id);
        if (bean != null) {
            boolean oldFullReached = bean.isFullReached();
            switch (action) {
                case ACTION_REACH:
                    bean.reach();
                    break;
                case ACTION_GROW:
                    bean.growSteps(steps);
                    break;
                case ACTION_MAKE_STEPS:
                    bean.makeSteps(steps);
                    break;
                default:
                    break;
            }
            if (reachNotifyEnabled && !oldFullReached && bean.isFullReached()) {
                // The current activity is looked up on an io thread and the dialog is shown on the
                // main thread. If the lookup fails, the init activity from the weak reference is
                // used instead.
                ActivityProvider.getInstance()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SingleObserver<Activity>() {
                            @Override
                            public void onSubscribe() {

                            }

                            @Override
                            public void onSuccess(Activity activity) {
                                AchievementDialogManager.getInstance().showDetail(activity, bean);
                            }

                            @Override
                            public void onError(Throwable e) {
                                AchievementDialogManager.getInstance().showDetail(getActivity(), bean);
                            }
                        });
            }
            if (silence) {
                bean.setNotChanged();
                getUserStore().saveToDisk();
            } else {
                getUserStore().refresh();
            }
            if (callback != null) {
                callback.onAchievementStatusUpdate(bean, null);
            }
        } else {
            TapAchievementBean notFound = new TapAchievementBean(id);
            if (callback != null) {
                callback.onAchievementStatusUpdate(notFound, new AchievementException("Achievement not found", AchievementException.ACHIEVEMENT_NOT_FOUND));
            }
        }
    }

    /**
     * 获取 sdk 实例
     *
     * @return 实例
     */
    public static AchievementManager getInstance() {
        // The outer test skips locking once the instance exists; the inner one stops two threads
        // that both saw null from each creating a manager.
        if (INSTANCE == null) {
            synchronized (AchievementManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new AchievementManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Sends the request under TAG, the same tag CacheStore passes to NetService.client when
     * fetching. The body factory reads the account's access token each time it is asked and
     * returns null when there is none. The URL is the base URL plus clientId and a slash when the
     * region flag is set, and otherwise just clientId and a slash. For example, clientId abc with
     * the flag unset gives abc/.
     */
    private void sendClientRequest(final AccountProvider userInfoSource, final String token, final boolean isRegionDomainCn) {

        final NetClient.RequestConfig requestConfig = NetClient
                .getInstance()
                .headers(new HeaderConfig(buildNetConfig()))
                .body(new BodyConfig(new BodyConfig.BodyFactory() {
                    @Override
                    public RequestBodyData<?> create() {
                        AccessToken userInfo = userInfoSource.getAccessToken();
                        if (userInfo != null) {
                            return new ClientRequestBody(clientId, token, userInfo.token);
                        }
                        return null;
                    }
                }))
                .build();

        Request request = new Request.RequestBuilder()
                .url((isRegionDomainCn ? BuildConfig.API_BASE_URL : "") + clientId + "/")
                .config(requestConfig)
                .build();

        NetService.getInstance().send(TAG, request);
    }

    /**
     * Initialises the device id helper with the init activity before the headers are built from
     * the tag and the library version.
     */
    private SdkHeaders buildNetConfig() {
        DeviceGuid.INSTANCE.init(getActivity());
        return SdkHeaders.create(TAG, VERSION_CODE, VERSION_NAME);
    }

    /**
     * Sets the bean's step count through ACTION_MAKE_STEPS. Before init succeeds, the callback
     * gets a null bean with SDK_NOT_INIT and nothing changes.
     */
    public void setSteps(String id, int steps) {
        if (!initialized) {
            if (callback != null) {
                callback.onAchievementStatusUpdate(null, new AchievementException("sdk not init", AchievementException.SDK_NOT_INIT));
            }
            return;
        }
        applyAction(ACTION_MAKE_STEPS, id, steps);
    }

    /**
     * Marks the achievement reached, with the same not-initialized handling as setSteps.
     */
    public void reachAchievement(String id) {
        if (!initialized) {
            if (callback != null) {
                callback.onAchievementStatusUpdate(null, new AchievementException("sdk not init", AchievementException.SDK_NOT_INIT));
            }
            return;
        }
        applyAction(ACTION_REACH, id, 0);
    }

    /**
     * Rejects null through Preconditions; this one callback receives every status and init report.
     */
    public void setCallback(AchievementCallback callback) {
        Preconditions.checkNotNull(callback, "callback");
        this.callback = callback;
    }

    /**
     * 成就系统初始化
     */
    public void initAchievements() {
        // Chained loads: the catalog from the network into the cache store, then user info on an
        // io thread, then the user store. Each failure reports onAchievementSDKInitFail and leaves
        // initialized false. A missing or empty user_id fails with USER_ID_IS_NULL without loading
        // the user store. init must run first, because it sets cacheStore and userInfoSource.
        cacheStore.loadFromNetwork(new AchievementStore.LoadListener() {
            @Override
            public void onFailure(AchievementException e) {
                LOGGER.error(CLASS_TAG, e);
                if (callback != null) {
                    callback.onAchievementSDKInitFail(e);
                }
            }

            @Override
            public void onSuccess(List<TapAchievementBean> list) {
                userInfoSource.getUserInfo()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SingleObserver<Map<String, String>>() {
                            @Override
                            public void onSubscribe() {

                            }

                            @Override
                            public void onSuccess(Map<String, String> userInfo) {
                                String userId = userInfo.get("user_id");
                                if (!TextUtils.isEmpty(userId)) {
                                    // Must run before the user store loads, because a different id
                                    // resets the store so the new user's list starts empty.
                                    setUserId(userId);
                                    userStore.loadFromNetwork(new AchievementStore.LoadListener() {
                                        @Override
                                        public void onFailure(AchievementException e) {
                                            LOGGER.error(CLASS_TAG, e);
                                            if (callback != null) {
                                                callback.onAchievementSDKInitFail(e);
                                            }
                                        }

                                        @Override
                                        public void onSuccess(List<TapAchievementBean> list) {
                                            // The only place where initialized becomes true.
                                            initialized = true;
                                            if (callback != null) {
                                                callback.onAchievementSDKInitSuccess();
                                            }
                                        }
                                    });
                                } else {
                                    if (callback != null) {
                                        callback.onAchievementSDKInitFail(new AchievementException("user id is null", AchievementException.USER_ID_IS_NULL));
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                LOGGER.error(CLASS_TAG, e);
                                if (callback != null) {
                                    callback.onAchievementSDKInitFail(new AchievementException(e));
                                }
                            }
                        });
            }
        });
    }

    /**
     * 配置成就达成后是否弹框提示，默认为true
     *
     * @param enabled 是否
     */
    public void setReachNotifyEnabled(boolean enabled) {
        this.reachNotifyEnabled = enabled;
    }

    /**
     * Compares with TextUtils.equals, so null matches null. A changed id, e.g. null to 42, resets
     * the user store; setting 42 again keeps its in-memory list.
     */
    void setUserId(String id) {
        if (!TextUtils.equals(id, userId)) {
            userId = id;
            userStore.reset();
        }
    }

    void showAchievementOverlay() {
        // Same not-initialized guard as the progress calls.
        if (!initialized) {
            if (callback != null) {
                callback.onAchievementStatusUpdate(null, new AchievementException("sdk not init", AchievementException.SDK_NOT_INIT));
            }
            return;
        }
        // Orientation is taken from the init activity before the async lookup, or from the system
        // resources once that activity has been collected.
        final Activity initActivity = getActivity();
        final boolean landscape = (initActivity != null ? initActivity.getResources() : Resources.getSystem()).getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // The resolved activity is preferred; if the lookup fails, the overlay falls back to the
        // init activity.
        ActivityProvider.getInstance()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Activity>() {
                    @Override
                    public void onSubscribe() {

                    }

                    @Override
                    public void onSuccess(Activity activity) {
                        AchievementDialogManager.getInstance().show(activity, landscape);
                    }

                    @Override
                    public void onError(Throwable e) {
                        AchievementDialogManager.getInstance().show(activityRef.get(), landscape);
                    }
                });
    }

    /**
     * Reaches without the initialized check. The bean is marked unchanged and the user store is
     * saved to disk instead of refreshed. The reach dialog still follows reachNotifyEnabled.
     */
    void reachAchievementSilently(String id) {
        applyActionCore(ACTION_REACH, id, 0, true);
    }

    /**
     * Looks in the user store first. On a miss it copies the catalog bean with deepCopy and adds
     * the copy to the user store, so later changes land on the user's entry and the next lookup
     * finds it there. Returns null when neither store has the display id.
     */
    TapAchievementBean getBean(String displayId) {
        TapAchievementBean bean = getUserStore().findByDisplayId(displayId);
        if (bean == null) {
            bean = cacheStore.findByDisplayId(displayId);
            if (bean != null) {
                bean = bean.deepCopy();
                getUserStore().addAchievement(bean);
            }
        }
        return bean;
    }

    /**
     * 获取成就列表
     *
     * @param callback 成就列表回调
     */
    public void getAchievementList(final GetAchievementListCallBack callback) {
        // Reloads the catalog from the network on each call. On success the callback receives the
        // cache store's own list after CacheStore's merge, not a copy.
        if (!initialized) {
            if (callback != null) {
                callback.onGetAchievementList(null, new AchievementException("sdk not init", AchievementException.SDK_NOT_INIT));
            }
            return;
        }
        cacheStore.loadFromNetwork(new AchievementStore.LoadListener() {
            @Override
            public void onFailure(AchievementException e) {
                if (callback != null) {
                    callback.onGetAchievementList(null, e);
                }
            }

            @Override
            public void onSuccess(List<TapAchievementBean> list) {
                LOGGER.info(CLASS_TAG, "all merge finished");
                if (callback != null) {
                    callback.onGetAchievementList(list, null);
                }
            }
        });
    }

    /**
     * Created on first use and then kept, so a repeated init reuses the same cache store while the
     * user store is replaced.
     */
    CacheStore getCacheStore() {
        if (cacheStore == null) {
            cacheStore = new CacheStore();
        }
        return cacheStore;
    }

    AchievementCallback getCallback() {
        return callback;
    }

    String getClientId() {
        return clientId;
    }

    /**
     * Returns the live store list, so callers see later merges and can modify it.
     */
    List<TapAchievementBean> getCachedList() {
        return cacheStore.achievements;
    }

    List<TapAchievementBean> getUserList() {
        return getUserStore().achievements;
    }

    public void getUserAchievementList(final GetAchievementListCallBack callback) {
        if (!initialized) {
            if (callback != null) {
                callback.onGetAchievementList(null, new AchievementException("sdk not init", AchievementException.SDK_NOT_INIT));
            }
            return;
        }
        // Reloads the user store through AchievementStore.loadFromNetwork; the list passed on is
        // the store's own list after the subclass merge.
        getUserStore().loadFromNetwork(new AchievementStore.LoadListener() {
            @Override
            public void onFailure(AchievementException e) {
                if (callback != null) {
                    callback.onGetAchievementList(null, e);
                }
            }

            @Override
            public void onSuccess(List<TapAchievementBean> list) {
                LOGGER.info(CLASS_TAG, "user merge finished");
                if (callback != null) {
                    callback.onGetAchievementList(list, null);
                }
            }
        });
    }

    AchievementSyncManager getUserStore() {
        return userStore;
    }

    String getUserId() {
        return userId;
    }

    Activity getActivity() {
        // Requires init to have set activityRef; returns null once the weak reference is cleared.
        return activityRef.get();
    }

    /**
     * Adds to the step count via ACTION_GROW, with the same not-initialized handling as setSteps.
     */
    public void growSteps(String id, int steps) {
        if (!initialized) {
            if (callback != null) {
                callback.onAchievementStatusUpdate(null, new AchievementException("sdk not init", AchievementException.SDK_NOT_INIT));
            }
            return;
        }
        applyAction(ACTION_GROW, id, steps);
    }

    public void init(Activity activity, InitConfig initConfig, AccountProvider userInfoSource) {
        // Registers the achievement_log tag before the logger is fetched and before the stores are
        // created; AchievementStore's static logger reads the same tag when its class first loads.
        LogManager.record(
                new LogConfig.Builder()
                        .setTag("achievement_log")
                        .setVersionCode(VERSION_CODE)
                        .setVersionName(VERSION_NAME)
                        .setDebug(true)
                        .setContext(activity)
        );
        LOGGER = LogManager.getLogger("achievement_log");
        // Set before sendClientRequest and the store constructors, since both read the activity
        // through getActivity.
        activityRef = new WeakReference<>(activity);
        ActivityProvider.track(activity);
        // After each init, initAchievements must run again before progress calls are accepted.
        initialized = false;
        clientId = initConfig.clientId;
        this.userInfoSource = userInfoSource;
        // A region value of 1 selects the base-URL prefix in sendClientRequest.
        sendClientRequest(userInfoSource, initConfig.clientToken, initConfig.region == 1);
        cacheStore = getCacheStore();
        // A new user store for each init; its list is empty until initAchievements loads it.
        userStore = new AchievementSyncManager();
    }
}
