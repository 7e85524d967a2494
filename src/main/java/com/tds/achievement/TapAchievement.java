/*
 * Static entry point for achievements: each method forwards to the AchievementManager singleton
 * and keeps no state of its own. The two step methods filter their argument before forwarding. The
 * local list getters return what the manager already holds, while the fetch methods deliver their
 * results through a callback.
 */
package com.tds.achievement;

import android.app.Activity;

import java.util.List;

import androidx.annotation.Keep;
import common.config.InitConfig;
import tds.foundation.core.entities.AccountProvider;

/**
 * <p>
 * Tap成就接口类
 * </p>
 */
@Keep
public class TapAchievement {

    /**
     * 初始化成就sdk
     * @param activity 当前激活的Activity
     * @param initConfig initConfig
     */

    public static void init(Activity activity, InitConfig initConfig, AccountProvider accountProvider) {
        AchievementManager.getInstance().init(activity, initConfig, accountProvider);
    }

    public static void initData() {
        AchievementManager.getInstance().initAchievements();
    }

    /**
     * 拉取全部成就列表
     *
     * @param callBack
     */
    public static void fetchAllAchievementList(GetAchievementListCallBack callBack) {
        // The list and any error come back through callBack rather than as a return value.
        AchievementManager.getInstance().getAchievementList(callBack);
    }

    /**
     * 拉取用户成就列表
     *
     * @param callBack
     */
    public static void fetchUserAchievementList(GetAchievementListCallBack callBack) {
        // Like fetchAllAchievementList, this reports through callBack instead of returning the
        // list.
        AchievementManager.getInstance().getUserAchievementList(callBack);
    }

    /**
     * 获取所有本地获取过的成就
     */
    public static List<TapAchievementBean> getLocalAllAchievementList() {
        // Returns the manager's stored list directly, with no fetch.
        return AchievementManager.getInstance().getCachedList();
    }

    /**
     * 获取用户本地获取过的成就
     */
    public static List<TapAchievementBean> getLocalUserAchievementList() {
        // Also reads only what the manager already holds and starts no request.
        return AchievementManager.getInstance().getUserList();
    }

    /**
     * 设置进度
     *
     * @param openId
     * @param step
     */
    public static void makeSteps(String openId, int step) {
        // A step of zero or less returns without reaching the manager, so makeSteps(id, 0) does
        // nothing.
        if (step > 0) {
            AchievementManager.getInstance().setSteps(openId, step);
        }
    }

    /**
     * 累加进度
     *
     * @param openId
     * @param step
     */
    public static void growSteps(String openId, int step) {
        // Same filter as makeSteps: only a positive increment is forwarded.
        if (step > 0) {
            AchievementManager.getInstance().growSteps(openId, step);
        }
    }

    /**
     * 达成成就
     *
     * @param openId
     */
    public static void reach(String openId) {
        AchievementManager.getInstance().reachAchievement(openId);
    }

    /**
     * 显示成就界面
     */
    public static void showAchievementPage() {
        AchievementManager.getInstance().showAchievementOverlay();
    }

    /**
     * 设置成就达成通知开关
     * @param shouldShow 是否显示成就达成通知
     */
    public static void setShowToast(boolean shouldShow) {
        AchievementManager.getInstance().setReachNotifyEnabled(shouldShow);
    }

    /**
     * 注册成就回调
     * @param callback 成就回调
     */
    public static void registerCallback(AchievementCallback callback) {
        AchievementManager.getInstance().setCallback(callback);
    }
}
