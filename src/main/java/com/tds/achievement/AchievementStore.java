/*
 * Base for an achievement list that is cached encrypted on disk and refreshed from the network.
 * Subclasses name the cache file, supply the network Single and decide how fetched beans merge
 * into the held list. loadFromNetwork fetches on a computation thread, then on the main thread
 * fills the list from disk if it is empty, merges, and hands the store's own list to the listener.
 * reset clears the list and the file path, so the next disk access resolves the path again. The
 * constructor reads the manager's activity, so AchievementManager.init must have run first.
 */
package com.tds.achievement;

import android.text.TextUtils;

import app.locale.LocaleManager;
import app.log.Logger;
import app.sdk.common.log.LogManager;

import com.tds.common.net.error.NetException;

import app.util2.FileUtils;
import app.common.core.reactive.Single;
import app.common.core.reactive.SingleObserver;
import app.common.core.reactive.android.schedulers.AndroidSchedulers;
import app.common.core.reactive.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

abstract class AchievementStore {
    public static final String TAG = "d";
    /**
     * Name of the directory under the app's files dir, and also the name passed to CryptoStore
     * when encrypting and decrypting.
     */
    private static final String FILE_NAME = "tdscache";
    private static final Logger LOGGER = LogManager.getLogger("achievement_log");
    File cacheFile;
    List<TapAchievementBean> achievements;
    /**
     * Obtained for the manager's activity at construction and used for every read and write.
     */
    private CryptoStore storage;

    public AchievementStore() {
        achievements = new ArrayList<>();
        storage = CryptoStore.getInstance(AchievementManager.getInstance().getActivity());
    }

    /**
     * Returns an empty string for a null or empty list. A bean whose toJson throws is logged and
     * left out; the rest are still written.
     */
    private String toJsonString(List<TapAchievementBean> list) {
        if (list != null && list.size() != 0) {
            JSONArray array = new JSONArray();
            for (TapAchievementBean bean : list) {
                try {
                    array.put(bean.toJson());
                } catch (JSONException e) {
                    LOGGER.error(TAG, e);
                }
            }
            return array.toString();
        }
        return "";
    }

    /**
     * Linear scan returning the first bean whose display id matches; TextUtils.equals lets a null
     * id match a bean with a null display id.
     */
    public TapAchievementBean findByDisplayId(String id) {
        if (achievements != null) {
            for (TapAchievementBean bean : achievements) {
                if (TextUtils.equals(bean.getDisplayId(), id)) {
                    return bean;
                }
            }
        }
        return null;
    }

    /**
     * Same scan, keyed on the achievement id.
     */
    public TapAchievementBean findByAchievementId(String id) {
        if (achievements != null) {
            for (TapAchievementBean bean : achievements) {
                if (TextUtils.equals(bean.getAchievementId(), id)) {
                    return bean;
                }
            }
        }
        return null;
    }

    /**
     * Catalog path for the current locale, read on each call so a locale change applies to the
     * next fetch.
     */
    public String getLocalizedPath() {
        return "achievements/languages/" + LocaleManager.getCurrentLocaleName();
    }

    abstract String getCacheFileName();

    /**
     * Memoized: once set, the path is reused until reset clears it. Builds
     * filesDir/tdscache/<getCacheFileName()>, creating the directory and an empty file when they
     * are missing. A failed create is logged and the File is still returned. Returns null when the
     * activity has no files dir.
     */
    File ensureCacheFile() {
        if (cacheFile == null) {
            File fileDir = AchievementManager.getInstance().getActivity().getFilesDir();
            if (fileDir != null) {
                File directory = new File(fileDir, FILE_NAME);
                if (!directory.exists()) {
                    FileUtils.mkdirs(directory);
                }
                cacheFile = new File(directory, getCacheFileName());
                if (!cacheFile.exists()) {
                    try {
                        cacheFile.createNewFile();
                    } catch (IOException e) {
                        LOGGER.error(TAG, e);
                    }
                }
            } else {
                LOGGER.warn(TAG, "fileDir = null");
            }
        }
        return cacheFile;
    }

    void loadFromNetwork(final LoadListener listener) {
        fetchFromNetwork()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<List<TapAchievementBean>>() {
                    @Override
                    public void onSubscribe() {

                    }

                    @Override
                    public void onSuccess(List<TapAchievementBean> list) {
                        // Disk is read before the merge, so a store that has not loaded yet starts
                        // from its cached list; loadFromDisk returns at once when the list already
                        // holds beans.
                        loadFromDisk();
                        mergeInto(list, achievements);
                        if (listener != null) {
                            listener.onSuccess(achievements);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LOGGER.error(TAG, e);
                        if (listener != null) {
                            // A NetException's body is parsed into a ResponseError so the listener
                            // sees the server's code and message; any other error is wrapped as it
                            // is.
                            listener.onFailure(e instanceof NetException ? new AchievementException(ResponseError.parse(((NetException) e).body)) : new AchievementException(e));
                        }
                    }
                });
    }

    public String getUserLanguagePath() {
        return "users/" + AchievementManager.getInstance().getUserId() + "/achievements/languages/" + LocaleManager.getCurrentLocaleName();
    }

    public String getUserAchievementsPath() {
        return "users/" + AchievementManager.getInstance().getUserId() + "/achievements";
    }

    /**
     * Reads only into an empty list, so it never duplicates beans already held. It reads the file,
     * decrypts it with FILE_NAME and parses a JSON array into beans. An empty file or empty
     * decryption leaves the list empty; a JSON error partway through keeps the beans added before
     * it.
     */
    void loadFromDisk() {
        if (achievements == null) {
            achievements = new ArrayList<>();
        }
        if (achievements.size() != 0) {
            return;
        }
        ensureCacheFile();
        if (cacheFile != null) {
            String string = FileUtils.readFile(cacheFile);
            if (!TextUtils.isEmpty(string)) {
                string = storage.decrypt(new CryptoStore.EncryptedPayload(FILE_NAME, string));
                if (!TextUtils.isEmpty(string)) {
                    try {
                        JSONArray array = new JSONArray(string);
                        int i = 0;
                        while (i < array.length()) {
                            achievements.add(new TapAchievementBean(array.getJSONObject(i)));
                            i++;
                        }
                    } catch (JSONException e) {
                        LOGGER.error(TAG, e);
                    }
                }
            }
        }
    }

    abstract Single<List<TapAchievementBean>> fetchFromNetwork();

    abstract void mergeInto(List<TapAchievementBean> other, List<TapAchievementBean> achievements);

    /**
     * Drops the memoized path and the held list; the file on disk is left in place.
     */
    public void reset() {
        cacheFile = null;
        achievements = new ArrayList<>();
    }

    /**
     * Encrypts the JSON of the whole list and overwrites the file; nothing is written when
     * encryption yields null.
     */
    void saveToDisk() {
        String data = toJsonString(achievements);
        CryptoStore.EncryptedPayload payload = storage.encrypt(FILE_NAME, data);
        if (payload == null) {
            return;
        }
        // Resolves the path again after reset, and recreates the file if it was deleted since the
        // path was resolved. Without a files dir there is nowhere to write.
        if (cacheFile == null || !cacheFile.exists()) {
            ensureCacheFile();
        }
        if (cacheFile == null) {
            return;
        }
        data = payload.toString();
        FileUtils.writeFile(cacheFile, data);
    }

    interface LoadListener {
        void onSuccess(List<TapAchievementBean> list);

        void onFailure(AchievementException achievementException);
    }
}
