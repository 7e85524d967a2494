/*
 * Models one achievement in two halves: server configuration (ids, visibility, texts, icon, total
 * step count, stats, type) and user progress (reached step, full flag, reach time). A bean is
 * built from JSON, from a Parcel or from only a display id. makeSteps, growSteps and reach advance
 * progress, and each sets isChanged when something moves. replaceBase and replaceUser merge one
 * half in from another bean, and toJson writes the same keys the JSON constructor reads.
 */
package com.tds.achievement;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.annotation.Keep;

@Keep
public class TapAchievementBean implements Parcelable {

    /**
     * Encoded like the server's "is_hide" field, so the hidden value is 1 and the shown value is
     * 0.
     */
    public static final int VISIBLE_FALSE = 1;
    public static final int VISIBLE_TRUE = 0;

    /**
     * Leaves stats and all strings null; deepCopy starts from this and then fills every field.
     */
    public TapAchievementBean() {
        visible = VISIBLE_TRUE;
        isChanged = false;
    }

    private String achievementId;       // taptap成就id
    private String displayId;           // 成就的展现id
    private int visible = VISIBLE_TRUE; // 是否在列表展示     0：展示  1：不展示
    private String title;               // 成就标题
    private String subTitle;            // 副标题
    private String achieveIcon;         // 成就图标地址
    private int step;                   // 成就总进度
    private AchievementStats stats;     // 成就属性值
    private int type;                   // 成就类型
    // 以上为展示相关的concept

    // 用户相关的属性
    private boolean fullReached;      // 全部点亮
    private int reachedStep;            // 当前进度
    private long reachedTime;           // 点亮时间 ms

    // 内部标记，代表数据已改变
    private boolean isChanged = false;

    /**
     * Must read fields in exactly the order writeToParcel writes them, with booleans as ints where
     * 1 means true; reordering either side corrupts every later field.
     */
    protected TapAchievementBean(Parcel in) {
        achievementId = in.readString();
        displayId = in.readString();
        visible = in.readInt();
        title = in.readString();
        subTitle = in.readString();
        achieveIcon = in.readString();
        step = in.readInt();
        stats = in.readParcelable(AchievementStats.class.getClassLoader());
        type = in.readInt();
        fullReached = in.readInt() == 1;
        reachedStep = in.readInt();
        reachedTime = in.readLong();
        isChanged = in.readInt() == 1;
    }

    public static final Creator<TapAchievementBean> CREATOR = new Creator<TapAchievementBean>() {
        @Override
        public TapAchievementBean createFromParcel(Parcel in) {
            return new TapAchievementBean(in);
        }

        @Override
        public TapAchievementBean[] newArray(int size) {
            return new TapAchievementBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 创建只有displayId的TapAchievement实体
     *
     * @param displayId 成就中间配置层id
     */
    public TapAchievementBean(String displayId) {
        // The other fields keep their declaration defaults: visible is VISIBLE_TRUE, stats stays
        // null and progress is zero.
        this.displayId = displayId;
    }

    public TapAchievementBean(JSONObject jsonObject) {
        // Missing keys fall back to org.json defaults: empty strings, 0 for is_hide (so visible)
        // and for count_step, and 1 for achievement_type.
        achievementId = jsonObject.optString("achievement_id");
        displayId = jsonObject.optString("achievement_open_id");
        visible = jsonObject.optInt("is_hide");
        step = jsonObject.optInt("count_step");
        type = jsonObject.optInt("achievement_type", 1);
        // Without the config object, title, subtitle and icon stay null rather than empty.
        JSONObject configObj = jsonObject.optJSONObject("achievement_config_out_dto");
        if (configObj != null) {
            title = configObj.optString("achievement_title");
            subTitle = configObj.optString("achievement_sub_title");
            achieveIcon = configObj.optString("achievement_icon");
        }
        JSONObject statsObj = jsonObject.optJSONObject("achievement_rarity");
        // stats is always non-null after this constructor, unlike after the other two.
        if (statsObj != null) {
            stats = new AchievementStats(statsObj);
        } else {
            stats = new AchievementStats();
        }

        fullReached = jsonObject.optBoolean("full_completed", false);
        reachedStep = jsonObject.optInt("completed_step");
        reachedTime = jsonObject.optLong("complete_time");
        // toJson writes this key, so a bean saved that way and read back keeps its change flag.
        isChanged = jsonObject.optBoolean("isChanged", false);
    }

    /**
     * 深拷贝方法
     *
     * @return TapAchievementBean
     */
    TapAchievementBean deepCopy() {
        // Strings are immutable and can be shared; stats is copied through its own deepCopy, so
        // the copy shares no stats with the original.
        TapAchievementBean achievementBean = new TapAchievementBean();
        achievementBean.achievementId = achievementId;
        achievementBean.displayId = displayId;
        achievementBean.visible = visible;
        achievementBean.title = title;
        achievementBean.subTitle = subTitle;
        achievementBean.achieveIcon = achieveIcon;
        achievementBean.step = step;
        achievementBean.stats = stats.deepCopy();
        achievementBean.type = type;
        achievementBean.fullReached = fullReached;
        achievementBean.reachedStep = reachedStep;
        achievementBean.reachedTime = reachedTime;
        achievementBean.isChanged = isChanged;
        return achievementBean;
    }

    public String getAchieveIcon() {
        return achieveIcon;
    }

    public String getAchievementId() {
        return achievementId;
    }

    public String getDisplayId() {
        return displayId;
    }

    public int getReachedStep() {
        return reachedStep;
    }

    public long getReachedTime() {
        return reachedTime;
    }

    public AchievementStats getStats() {
        // Never returns null: when stats is missing, each call returns a new zero-valued instance
        // that is not stored.
        return stats == null ? new AchievementStats() : stats;
    }

    public int getStep() {
        return step;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getTitle() {
        return title;
    }

    /**
     * 成就类型
     *
     * @return 成就类型
     */
    public int getType() {
        return type;
    }

    boolean isChanged() {
        return isChanged;
    }

    /**
     * 是否是终结成就
     *
     * @return
     */
    public boolean isFullAchievement() {
        // Only type 99 counts as final; JSON without a type defaults to 1 and so is not final.
        return type == 99;
    }

    public boolean isFullReached() {
        return fullReached;
    }

    /**
     * 状态为0是展示，1是隐藏
     */
    public boolean isVisible() {
        return visible == VISIBLE_TRUE;
    }

    void makeSteps(int newSteps) {
        // Progress only moves forward and is capped at step. With step 10 and reachedStep 3,
        // makeSteps(5) sets 5. makeSteps(4) is then ignored, and makeSteps(12) sets reachedStep to
        // 10 and fullReached to true. Once full, nothing changes. With step 0, any value above the
        // current progress marks the achievement full at once.
        if (fullReached) {
            return;
        }
        if (newSteps <= reachedStep) {
            return;
        }
        reachedStep = newSteps;
        if (newSteps >= step) {
            fullReached = true;
            reachedStep = step;
        }
        // The early returns skip this, so the time and the change flag are set only when progress
        // really moved.
        reachedTime = System.currentTimeMillis();
        isChanged = true;
    }

    void growSteps(int addSteps) {
        // Relative form of makeSteps: reachedStep 4 plus 3 calls makeSteps(7). A zero or negative
        // addition is not above reachedStep and is ignored, and so is a sum that overflows int
        // into a negative number.
        makeSteps(reachedStep + addSteps);
    }

    void reach() {
        // An achievement already reached returns here and keeps its first reachedTime.
        if (fullReached) {
            return;
        }
        // Jumps straight to full progress, whatever the current step.
        reachedStep = step;
        fullReached = true;
        reachedTime = System.currentTimeMillis();
        isChanged = true;
    }

    /**
     * 从另一个数据结构中转换，改动成就系统的配置属性，保持已达成状态
     *
     * @param base 提供配置属性的成就对象实体
     */
    void replaceBase(TapAchievementBean base) {
        // Copies configuration only; achievementId, displayId and user progress stay. stats is
        // shared with base, not copied.
        this.visible = base.visible;
        this.title = base.title;
        this.subTitle = base.subTitle;
        this.achieveIcon = base.achieveIcon;
        this.step = base.step;
        this.stats = base.stats;
        this.type = base.type;
    }

    void replaceUser(TapAchievementBean newObj) {
        // Copies progress and the change flag together, so the flag follows the progress it
        // describes; ids and configuration stay as they are.
        this.fullReached = newObj.fullReached;
        this.reachedStep = newObj.reachedStep;
        this.reachedTime = newObj.reachedTime;
        this.isChanged = newObj.isChanged;
    }

    void setChanged() {
        isChanged = true;
    }

    void setNotChanged() {
        isChanged = false;
    }

    /**
     * 将TapAchievement实体序列化
     *
     * @return JSON数据
     * @throws JSONException JSON数据异常
     */
    public JSONObject toJson() throws JSONException {
        // Uses the keys the JSON constructor reads, so a bean written here can be read back
        // through it. When stats is null the rarity key is left out, and the reading constructor
        // then supplies empty stats.
        JSONObject mainJson = new JSONObject();
        mainJson.put("achievement_id", achievementId);
        mainJson.put("achievement_open_id", displayId);
        mainJson.put("is_hide", visible);
        mainJson.put("count_step", step);
        mainJson.put("achievement_type", type);
        JSONObject confObj = new JSONObject();
        confObj.put("achievement_title", title);
        confObj.put("achievement_sub_title", subTitle);
        confObj.put("achievement_icon", achieveIcon);
        mainJson.put("achievement_config_out_dto", confObj);
        if (stats != null) {
            mainJson.put("achievement_rarity", stats.toJson());
        }
        mainJson.put("full_completed", fullReached);
        mainJson.put("completed_step", reachedStep);
        mainJson.put("complete_time", reachedTime);
        mainJson.put("isChanged", isChanged);
        return mainJson;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Order must match the Parcel constructor. writeParcelable also accepts a null stats,
        // which reads back as null.
        parcel.writeString(achievementId);
        parcel.writeString(displayId);
        parcel.writeInt(visible);
        parcel.writeString(title);
        parcel.writeString(subTitle);
        parcel.writeString(achieveIcon);
        parcel.writeInt(step);
        parcel.writeParcelable(stats, flags);
        parcel.writeInt(type);
        parcel.writeInt(fullReached ? 1 : 0);
        parcel.writeInt(reachedStep);
        parcel.writeLong(reachedTime);
        parcel.writeInt(isChanged ? 1 : 0);
    }
}
