/*
 * Keeps the achievement list in step with the server. Merged server data and local changes are
 * saved sorted by reach time, and then every item flagged as changed is posted in one batch. Two
 * flags throttle this: uploading blocks a second post while one is in flight, and syncPending
 * opens a ten-second window after a locally started sync. Attempts inside that window are dropped,
 * and one trailing sync runs when it closes. Responses and the timer's work both run on the main
 * thread, where the list and the flags are read and written.
 */
package com.tds.achievement;

import android.text.TextUtils;

import com.tds.common.net.HttpClient;
import com.tds.common.net.NetService;
import com.tds.common.net.ResponseBean;
import com.tds.common.net.error.NetException;
import com.tds.common.net.type.TypeReference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.log.Logger;
import app.sdk.common.log.LogManager;
import app.common.core.reactive.Single;
import app.common.core.reactive.SingleObserver;
import app.common.core.reactive.android.schedulers.AndroidSchedulers;
import app.common.core.reactive.functions.Mapper;
import app.common.core.reactive.schedulers.Schedulers;

class AchievementSyncManager extends AchievementStore {

    private static final Logger LOG = LogManager.getLogger("achievement_log");

    private Timer timer;
    /**
     * True from the start of upload until the request reports success, completion or an error.
     * While it is set, syncIfIdle does not upload.
     */
    private boolean uploading = false;
    /**
     * Set when the sync window opens and cleared only by the timer task, so it also prevents a
     * second timer task from being scheduled.
     */
    private boolean syncPending = false;
    private static final String CACHE_KEY_PREFIX = "cache_";

    public AchievementSyncManager() {
        timer = new Timer();
    }

    /**
     * While syncPending is set, every sync attempt returns early. The timer task clears it and
     * syncs without restarting the timer, so the window doesn't repeat on its own. It does so on
     * the main thread, where the list is changed.
     */
    private void startSyncTimer() {
        LOG.info(TAG, "startTimer");
        syncPending = true;
        this.timer.schedule(new TimerTask() {
            @Override
            public void run() {
                AndroidSchedulers.mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        syncPending = false;
                        syncIfIdle(false);
                    }
                });
            }
        }, 10 * 1000);
    }

    /**
     * Example: a change at 0 s with no upload running opens the window and uploads at once. A
     * change at 3 s returns at the first check and is only saved. At 10 s the timer calls this
     * with false, which uploads whatever is still flagged without opening another window.
     */
    private void syncIfIdle(boolean initiatedLocally) {
        if (syncPending) {
            return;
        }
        // The window opens before the uploading check, so even while a post is in flight a
        // trailing sync is still queued for ten seconds later.
        if (initiatedLocally) {
            startSyncTimer();
        }
        if (uploading) {
            return;
        }
        // collectChanged returns null rather than an empty list when nothing is flagged, hence
        // both checks.
        List<UploadBean> changedList = collectChanged();
        if (changedList == null || changedList.size() == 0) {
            return;
        }
        upload(changedList);
    }

    @Override
    String getCacheFileName() {
        return CACHE_KEY_PREFIX + AchievementManager.getInstance().getUserId();
    }

    @Override
    void loadFromDisk() {
        super.loadFromDisk();
    }

    @Override
    Single<List<TapAchievementBean>> fetchFromNetwork() {
        return NetService.getInstance().client(AchievementManager.TAG)
                .get(new TypeReference<ResponseBean<UserAchievementList>>() {
                }, getUserLanguagePath())
                .map(new Mapper<ResponseBean<UserAchievementList>, List<TapAchievementBean>>() {
                    @Override
                    public List<TapAchievementBean> apply(ResponseBean<UserAchievementList> bean) {
                        // Only the list inside the response data is passed on; the rest of the
                        // wrapper is dropped.
                        return bean.data.list;
                    }
                });
    }

    @Override
    void mergeInto(List<TapAchievementBean> other, List<TapAchievementBean> achievements) {
        if (other == null || other.size() == 0) {
            return;
        }
        // The parameter shadows the achievements field, so everything below works on the list
        // passed in, and a list created here exists only for this call.
        if (achievements == null) {
            achievements = new ArrayList<>();
        }
        // With an empty local list, every server item is added as is, without matching by id.
        if (achievements.size() == 0) {
            achievements.addAll(other);
        } else {
            for (TapAchievementBean otherAchievement : other) {
                boolean merged = false;
                for (TapAchievementBean currentAchievement : achievements) {
                    if (!TextUtils.equals(otherAchievement.getAchievementId(), currentAchievement.getAchievementId())) {
                        continue;
                    }
                    merged = true;
                    currentAchievement.replaceBase(otherAchievement);
                    // Example: server step 5 against local step 3 replaces the user fields and
                    // stops scanning. Server step 2 against local step 4 keeps the local step and
                    // scanning goes on, so a later local entry with the same id is also visited.
                    if (otherAchievement.getReachedStep() >= currentAchievement.getReachedStep()) {
                        currentAchievement.replaceUser(otherAchievement);
                        break;
                    } else if (otherAchievement.getReachedStep() < currentAchievement.getReachedStep()) {
                        // local progress is ahead of the server: keep it marked for upload
                        currentAchievement.setChanged();
                    }
                }
                if (!merged) {
                    achievements.add(otherAchievement);
                }
            }
        }
        // Saving and syncing happen even when only metadata changed, and that sync uploads every
        // item left marked as changed.
        refresh();
        LOG.debug(TAG, "merge done");
    }

    @Override
    void saveToDisk() {
        // Sorts in place, newest first: with reach times 5 and 9, the item with 9 comes first
        // because bean2 is compared against bean1.
        Collections.sort(achievements, new Comparator<TapAchievementBean>() {
            @Override
            public int compare(TapAchievementBean bean1, TapAchievementBean bean2) {
                return Long.compare(bean2.getReachedTime(), bean1.getReachedTime());
            }
        });
        super.saveToDisk();
    }


    public void addAchievement(TapAchievementBean achievement) {
        achievements.add(achievement);
    }

    /**
     * Builds one upload entry per flagged item, copying its ids, step and reach time. The flags
     * stay set until a successful response clears them.
     */
    List<UploadBean> collectChanged() {
        if (achievements != null && achievements.size() > 0) {
            List<UploadBean> changedList = new ArrayList<>();
            for (TapAchievementBean item : achievements) {
                if (item.isChanged()) {
                    changedList.add(new UploadBean(item.getAchievementId(), item.getDisplayId(), item.getReachedStep(), item.getReachedTime()));
                }
            }
            if (changedList.size() > 0) {
                return changedList;
            }
        }
        return null;
    }

    /**
     * Each save made through here also attempts a locally started sync, which opens the throttle
     * window.
     */
    void refresh() {
        saveToDisk();
        syncIfIdle(true);
    }

    void upload(final List<UploadBean> list) {

        LOG.info(TAG, "start upload");
        // Set before the body is built, so a syncIfIdle call made while this post is in flight
        // skips uploading.
        uploading = true;
        HttpClient request = NetService.getInstance().client(AchievementManager.TAG);
        JSONObject localBody = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            for (UploadBean item : list) {
                array.put(item.toJson());
            }

            localBody.put("list", array);
        } catch (JSONException e) {
            LOG.error(TAG, e);
        }
        // names() is null only when the body has no keys, which happens when building the array
        // threw before list was put.
        if (localBody.names() == null) {
            return;
        }
        // The post runs on the IO scheduler, and its callbacks run on the main thread, where
        // achievements and the flags are otherwise touched.
        request.post(new TypeReference<ResponseBean<PlatinumAchievementResponse>>() {
                }, getUserAchievementsPath(), null, null, localBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<ResponseBean<PlatinumAchievementResponse>>() {
                    @Override
                    public void onComplete() {
                        LOG.info(TAG, "Achievement upload success");
                        uploading = false;
                    }

                    @Override
                    public void onSuccess(ResponseBean<PlatinumAchievementResponse> response) {
                        uploading = false;
                        if (!response.success) {
                            return;
                        }else if(response.data!=null&&response.data.platinum!=null
                                &&!TextUtils.isEmpty(response.data.platinum.getDisplayId())){
                            // A platinum entry with a non-empty display id is passed to the
                            // manager by that id before any local flags are cleared.
                            AchievementManager.getInstance().reachAchievementSilently(response.data.platinum.getDisplayId());
                        }
                        boolean changed = false;
                        for (UploadBean bean : list) {
                            for (TapAchievementBean localAchievement : achievements) {
                                // A flag is cleared only when the uploaded step is at least the
                                // current one. For example, step 3 uploaded while local progress
                                // moved on to 5 stays flagged for the next sync. Ids are compared
                                // through the string form of the uploaded id.
                                if (TextUtils.equals(String.valueOf(bean.achievementId), localAchievement.getAchievementId()) && bean.step >= localAchievement.getReachedStep()) {
                                    localAchievement.setNotChanged();
                                    changed = true;
                                }
                            }
                        }
                        // The file is rewritten only when at least one flag was cleared.
                        if (changed) {
                            saveToDisk();
                        }
                    }
                    @Override
                    public void onError(Throwable th) {
                        LOG.error(TAG, th);
                        uploading = false;
                        // Only a NetException carries a response body to parse; other errors just
                        // log and release the uploading flag.
                        if (th instanceof NetException) {
                            ResponseError error = ResponseError.parse(((NetException) th).body);

                            // A reload error refetches everything from the network. A 401 cancels
                            // the timer, and a cancelled Timer accepts no further tasks, so
                            // syncPending stays set and later changes schedule none.
                            if (error.code == ResponseError.RELOAD_CODE && TextUtils.equals(error.error, ResponseError.RELOAD_ERROR_TYPE)) {
                                loadFromNetwork(null);
                            } else if (error.code == AchievementException.UNAUTHORIZED) {
                                // unauthorized: report it and stop further syncing
                                AchievementCallback callback = AchievementManager.getInstance().getCallback();
                                if(callback!=null){
                                    callback.onAchievementStatusUpdate(null,new AchievementException(error));
                                }
                                timer.cancel();
                                syncPending = true;
                            }
                        }
                    }
                });
    }
}
