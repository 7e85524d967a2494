/*
 * Holds the progress values uploaded for one achievement. toJson writes them under the keys
 * TapAchievementBean uses for id, open id, completed step and completion time, so both formats
 * agree.
 */
package com.tds.achievement;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.annotation.Keep;

/**
 * <p>
 * 用于上传远端的成就结构
 * </p>
 */
@Keep
class UploadBean {
    public UploadBean(String achievementId, String achievementOpenId, int completedStep, long completedTime) {
        this.achievementId = achievementId;
        // The open id parameter is stored here and written out as "achievement_open_id".
        this.achievementDisplayId = achievementOpenId;
        this.step = completedStep;
        this.reachedTime = completedTime;
    }

    String achievementId;
    String achievementDisplayId;
    int step;
    long reachedTime;

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("achievement_id", achievementId);
        json.put("achievement_open_id", achievementDisplayId);
        json.put("completed_step", step);
        json.put("complete_time", reachedTime);
        return json;
    }
}
