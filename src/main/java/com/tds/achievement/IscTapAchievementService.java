/*
 * Exposes init under the names in its IscClass and IscMethod annotations and passes the arguments
 * unchanged to TapAchievement.init.
 */
package com.tds.achievement;

import android.app.Activity;

import androidx.annotation.Keep;
import common.config.InitConfig;
import tds.foundation.core.entities.AccountProvider;
import app.reflect.IscClass;
import app.reflect.IscMethod;

@IscClass("TapAchievement")
@Keep
public class IscTapAchievementService {

    @IscMethod("init")
    public static void init(Activity activity, InitConfig config, AccountProvider accountProvider) {
        TapAchievement.init(activity, config, accountProvider);
    }
}
