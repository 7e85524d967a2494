/*
 * Reads the achievement beans from a server data object into a public list.
 */
package com.tds.achievement;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The achievement catalogue in the server's "data": {"list": [...]}.
 */
public class AchievementList {
    public final List<TapAchievementBean> list = new ArrayList<>();

    public AchievementList(JSONObject data) {
        JSONArray array = data.optJSONArray("list");
        // A missing or non-array "list" leaves the list empty; optJSONObject gives null for an
        // entry that is not an object, and that null is passed to TapAchievementBean as it is.
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(new TapAchievementBean(array.optJSONObject(i)));
        }
    }
}
