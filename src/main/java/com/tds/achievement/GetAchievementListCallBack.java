/*
 * Receives a fetched achievement list and any error through one method.
 */
package com.tds.achievement;

import java.util.List;

import androidx.annotation.Keep;

/**
 * <p>
 * 获取成就列表回调
 * </p>
 */
@Keep
public interface GetAchievementListCallBack {
    void onGetAchievementList(List<TapAchievementBean> list, AchievementException exception);
}
