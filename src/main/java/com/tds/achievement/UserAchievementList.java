/*
 * Wraps the user's achievement progress by handing the server's data object unchanged to
 * AchievementList.
 */
package com.tds.achievement;

import org.json.JSONObject;

/**
 * The user's progress in the server's "data": {"list": [...]}, one achievement an item.
 */
public class UserAchievementList extends AchievementList {

    public UserAchievementList(JSONObject data) {
        super(data);
    }
}
