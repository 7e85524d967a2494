/*
 * Holds an achievement's level and rarity. It is built empty, from JSON or from a Parcel, and is
 * written back through toJson and writeToParcel. deepCopy gives an independent instance, and
 * TapAchievementBean.deepCopy uses it to copy its stats.
 */
package com.tds.achievement;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.annotation.Keep;

/**
 * <p>
 * 保存成就的统计信息
 * </p>
 */
@Keep
public class AchievementStats implements Parcelable {

    public AchievementStats() {
    }

    // level     	位阶标签
    private int level;
    // rarity		稀有度
    private float rarity;

    /**
     * Reads in the same order writeToParcel writes, level and then rarity; swapping either side
     * mixes up the two values.
     */
    protected AchievementStats(Parcel in) {
        level = in.readInt();
        rarity = in.readFloat();
    }

    public AchievementStats(JSONObject jsonObject) {
        level = jsonObject.optInt("level");
        // A missing "level" gives 0, and a missing "rarity" gives NaN, because optDouble defaults
        // to NaN.
        rarity = (float) jsonObject.optDouble("rarity");
    }

    public static final Creator<AchievementStats> CREATOR = new Creator<AchievementStats>() {
        @Override
        public AchievementStats createFromParcel(Parcel in) {
            return new AchievementStats(in);
        }

        @Override
        public AchievementStats[] newArray(int size) {
            return new AchievementStats[size];
        }
    };

    public AchievementStats deepCopy() {
        AchievementStats achievementStats = new AchievementStats();
        achievementStats.level = this.level;
        achievementStats.rarity = this.rarity;
        return achievementStats;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getLevel() {
        return level;
    }

    public float getRarity() {
        return rarity;
    }

    public String getRarityString() {
        // Scales rarity by 100 and appends a percent sign, so 0.25 gives "25.0%".
        return rarity * 100 + "%";
    }

    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("level", level);
        // The float rarity is widened to a double when it is put into the JSON.
        obj.put("rarity", rarity);
        return obj;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(level);
        parcel.writeFloat(rarity);
    }

}
