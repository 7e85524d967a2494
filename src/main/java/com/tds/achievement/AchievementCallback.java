package com.tds.achievement;

import androidx.annotation.Keep;

/**
 * <p>
 * 成就回调
 * </p>
 */
@Keep
public interface AchievementCallback {
    /**
     * 成就状态更新回调
     * @param tapAchievementBean 成就对象
     * @param achievementException 成就异常
     */
    void onAchievementStatusUpdate(TapAchievementBean tapAchievementBean, AchievementException achievementException);

    /**
     * 成就sdk初始化成功回调
     */
    void onAchievementSDKInitSuccess();

    /**
     * 成就sdk初始化失败回调
     */
    void onAchievementSDKInitFail(AchievementException achievementException);

}
