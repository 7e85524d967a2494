/*
 * Wraps the platinum achievement returned by an upload; platinum stays null when the JSON object
 * has no platinum entry.
 */
package com.tds.achievement;

import org.json.JSONObject;

public class PlatinumAchievementResponse {
    public TapAchievementBean platinum;

    public PlatinumAchievementResponse(JSONObject object) {
        JSONObject json=object.optJSONObject("platinum");
        if(json!=null){
            platinum=new TapAchievementBean(json);
        }
    }
}
