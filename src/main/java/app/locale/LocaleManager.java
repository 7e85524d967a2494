/*
 * Keeps a process-wide registry of named LocaleStore text tables and the app's current language,
 * all in static state. Callers load or put stores first. getStore then returns the store with its
 * locale set from getCurrentLocaleId, which prefers an id given to setLocaleId, then the device
 * language, then the Chinese-or-English default. setLocaleId also sends a LocaleEvent on the relay
 * returned by getLocaleChanges. The most recent putStore call decides the default language used by
 * every fallback here.
 */
package app.locale;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import app.locale.model.LocaleEvent;
import app.relay.Relay;
import app.util2.AssetUtils;
import app.util2.DeviceInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class LocaleManager {
    private static final Map<String, LocaleStore> stores = new HashMap<>();
    /**
     * A value of 0 means no explicit choice, so getCurrentLocaleId and getCurrentLocaleName fall
     * back to the device or default language.
     */
    private static int localeId = 0;
    private static final Relay<LocaleEvent> localeChanges = Relay.create();

    public static final Set<String> supportedLocales = new HashSet<>();
    public static final Set<Integer> supportedLocaleIds = new HashSet<>();
    /**
     * These keys are the top-level JSON keys each LocaleStore reads, and the ids match those in
     * localeNamesById and getLocale.
     */
    public static final Map<String, Integer> localeIdsByName = new HashMap<>();
    /**
     * These names differ from the JSON keys: id 1 is read from "zh_hans" but reported here as
     * "zh_CN".
     */
    public static final SparseArray<String> localeNamesById = new SparseArray<>();
    /**
     * Picks id 1 (Chinese) or id 2 (English) whenever no other rule chooses a language; it is true
     * until the first successful putStore overwrites it.
     */
    private static boolean defaultChinese;

    static {
        supportedLocales.addAll(Arrays.asList(new String[]{"zh_hans",
                "zh_hant", "en", "ja", "ko", "th", "id"}));
        supportedLocaleIds.addAll(Arrays.asList(1, 2, 3, 4, 5, 6, 7));

        localeIdsByName.put("zh_hans", 1);
        localeIdsByName.put("en", 2);
        localeIdsByName.put("zh_hant", 3);
        localeIdsByName.put("ja", 4);
        localeIdsByName.put("ko", 5);
        localeIdsByName.put("th", 6);
        localeIdsByName.put("id", 7);

        localeNamesById.put(1, "zh_CN");
        localeNamesById.put(2, "en_US");
        localeNamesById.put(3, "zh_TW");
        localeNamesById.put(4, "ja_JP");
        localeNamesById.put(5, "ko_KR");
        localeNamesById.put(6, "th_TH");
        localeNamesById.put(7, "id_ID");

        defaultChinese = true;
    }

    /**
     * Passing 0 returns to automatic detection; the event is sent even when the id is unchanged or
     * unsupported.
     */
    public static void setLocaleId(int localeId) {
        LocaleManager.localeId = localeId;
        localeChanges.send(new LocaleEvent(localeId));
    }

    /**
     * A missing asset or invalid JSON is only printed, so obj stays null, putStore ignores it, and
     * any earlier store under the same id is kept.
     */
    public static void loadStore(String id, Context context,
                                 String fileName, boolean isDefaultCN) {
        JSONObject obj = null;
        try {
            String jsonStr = AssetUtils.readAssetText(context, fileName);
            obj = new JSONObject(jsonStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        putStore(id, obj, isDefaultCN);
    }

    /**
     * Replacing a store under an existing id is allowed, and the global default flag follows the
     * last call, which changes getDefaultLocale and the id fallbacks for all callers.
     */
    public static void putStore(String id, JSONObject object, boolean isDefaultCN) {
        if (object == null) {
            return;
        }
        LocaleStore store = new LocaleStore(object, isDefaultCN);
        stores.put(id, store);
        defaultChinese = isDefaultCN;
    }

    public static Locale getDefaultLocale() {
        return defaultChinese ? Locale.CHINA : Locale.US;
    }

    public static Relay<LocaleEvent> getLocaleChanges() {
        return localeChanges;
    }

    /**
     * Unknown ids, including 0, fall back to getDefaultLocale.
     */
    public static Locale getLocale(int localeId) {
        switch (localeId) {
            case 1:
                return Locale.CHINA;
            case 2:
                return Locale.US;
            case 3:
                return Locale.TRADITIONAL_CHINESE;
            case 4:
                return Locale.JAPAN;
            case 5:
                return Locale.KOREA;
            case 6:
                return new Locale("th");
            case 7:
                // Java's Locale uses the legacy code "in" for Indonesian.
                return new Locale("in");
        }
        return getDefaultLocale();
    }

    /**
     * The store object is shared, so the locale written here also applies to references obtained
     * earlier, until the next getStore call changes it again.
     */
    public static LocaleStore getStore(String id) {
        LocaleStore store = stores.get(id);
        if (store == null) {
            throw new IllegalStateException("please config localizestore(" + id + ") first");
        }
        store.setLocaleId(getCurrentLocaleId());
        return store;
    }

    /**
     * Example with no explicit id: device language "zh-TW" gives 3, "zh_CN" gives 1 because "cn"
     * appears after lowercasing, and "in_ID" gives 7. An empty or unlisted language such as "fr"
     * gives 1 or 2 by defaultChinese.
     */
    public static int getCurrentLocaleId() {
        if (localeId != 0) {
            return localeId;
        }

        String systemLocale = DeviceInfo.getLanguage();
        if (!TextUtils.isEmpty(systemLocale)) {
            if (systemLocale.startsWith("zh")) {
                return systemLocale.toLowerCase().contains("cn") ? 1 :3;
            }
            if (systemLocale.startsWith("en")) {
                return 2;
            }
            if (systemLocale.startsWith("ja")) {
                return 4;
            }
            if (systemLocale.startsWith("ko")) {
                return 5;
            }
            if (systemLocale.startsWith("th")) {
                return 6;
            }

            if (systemLocale.startsWith("id") || systemLocale.startsWith("in")) {
                return 7;
            }
        }
        return defaultChinese ? 1 : 2;
    }

    /**
     * Unlike getCurrentLocaleId, this skips the device language, so without an explicit id it
     * reports the default, e.g. "zh_CN" while defaultChinese is true; an unsupported explicit id
     * such as 9 also yields the default name.
     */
    public static String getCurrentLocaleName() {
        int localeId = LocaleManager.localeId != 0 ? LocaleManager.localeId :
                (defaultChinese ? 1 : 2);
        if (supportedLocaleIds.contains(localeId)) {
            return localeNamesById.get(localeId);
        }
        return defaultChinese ? localeNamesById.get(1) :
                localeNamesById.get(2);
    }

    /**
     * Expects the JSON-key spelling such as "zh_hans", not the names from getCurrentLocaleName.
     */
    public static boolean isSupported(String localeName) {
        return supportedLocales.contains(localeName);
    }
}
