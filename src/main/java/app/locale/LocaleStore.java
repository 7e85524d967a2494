/*
 * Holds one text table per language id, parsed from a JSON object keyed by language name, and
 * returns strings for the locale id that LocaleManager.getStore sets.
 */
package app.locale;

import android.util.SparseArray;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LocaleStore {
    private SparseArray<JSONObject> texts = new SparseArray<>();
    private int localeId = 0;
    private boolean useChinese;

    private LocaleStore() {
    }

    /**
     * rawjson传入
     */
    public LocaleStore(JSONObject data, boolean isDefaultCN) {
        // A language key missing from data throws JSONException, which is printed, and that id is
        // left without a table.
        for (Map.Entry<String, Integer> entry : LocaleManager.localeIdsByName.entrySet()) {
            try {
                texts.put(entry.getValue(), data.getJSONObject(entry.getKey()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        useChinese = isDefaultCN;
    }

    /**
     * Falls back to id 1 or 2 by useChinese when the current id has no table; a missing key, or no
     * fallback table either, gives an empty string instead of an exception.
     */
    public String getText(String key) {
        try {
            int localeId = this.localeId;
            if (texts.get(localeId) == null) {
                localeId = this.useChinese ? 1 : 2;
            }
            JSONObject localeObj = texts.get(localeId);
            return localeObj == null ? "" : localeObj.getString(key);
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * Until LocaleManager sets it, localeId is 0, which never has a table, so getText uses the
     * fallback language.
     */
    void setLocaleId(int localeId) {
        this.localeId = localeId;
    }
}
