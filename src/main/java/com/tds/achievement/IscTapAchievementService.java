package com.tds.achievement;

import android.app.Activity;

import sdk.foundation.core.annotation.Keep;
import sdk.foundation.core.bridge.ClientConfig;
import sdk.foundation.core.bridge.InitCallback;
import app.reflect.IscClass;
import app.reflect.IscMethod;

/**
 * Exposes init under the string names in these annotations. Renaming the Java class or method
 * leaves those names unchanged.
 */
@IscClass("TapAchievement")
@Keep
public class IscTapAchievementService {

    @IscMethod("init")
    public static void init(Activity activity, ClientConfig config, InitCallback callback) {
        TapAchievement.init(activity, config, callback);
    }
}
