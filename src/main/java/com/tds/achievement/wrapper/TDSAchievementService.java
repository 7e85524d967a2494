/*
 * Declares the achievement operations exposed over the bridge. Each @BridgeMethod value is the
 * command name a caller sends, and each @BridgeParam value is the key an argument arrives under,
 * so these strings form the contract rather than the Java names. Results come back as strings
 * through BridgeCallback arguments, not as return values. The @BridgeServiceName value is what
 * ServiceRegistry.findService compares against.
 */
package com.tds.achievement.wrapper;

import android.app.Activity;

import com.tds.common.bridge.BridgeCallback;
import com.tds.common.bridge.BridgeService;
import com.tds.common.bridge.annotation.BridgeMethod;
import com.tds.common.bridge.annotation.BridgeParam;
import com.tds.common.bridge.annotation.BridgeServiceName;

import androidx.annotation.Keep;

@BridgeServiceName("TDSAchievementService")
@Keep
public interface TDSAchievementService extends BridgeService {
    @BridgeMethod("init")
    void init(Activity context,
              @BridgeParam("initWithConfig")
                      String config);

    /**
     * The bridge command is registerBridgeCallback even though the Java method is
     * registerCallback, so renaming the annotation value changes what callers must send.
     */
    @BridgeMethod("registerBridgeCallback")
    void registerCallback(BridgeCallback callback);

    @BridgeMethod("setShowToast")
    void setShowToast(
            @BridgeParam("showToast")
                    boolean showToast);

    @BridgeMethod("initData")
    void initData();

    @BridgeMethod("showAchievementPage")
    void showAchievementPage();

    /**
     * makeSteps and growSteps both identify the achievement by displayId, but the count key
     * differs: numStep here and growStep in growSteps.
     */
    @BridgeMethod("makeSteps")
    void makeSteps(
            @BridgeParam("displayId")
                    String id,
            @BridgeParam("numStep")
                    int grow);

    @BridgeMethod("growSteps")
    void growSteps(
            @BridgeParam("displayId")
                    String id,
            @BridgeParam("growStep")
                    int grow);

    @BridgeMethod("reach")
    void reach(
            @BridgeParam("displayId")
                    String id);

    @BridgeMethod("getLocalUserAchievementList")
    void getLocalUserAchievementList(BridgeCallback callback);

    @BridgeMethod("getLocalAllAchievementList")
    void getLocalAllAchievementList(BridgeCallback callback);

    @BridgeMethod("fetchUserAchievementList")
    void fetchUserAchievementList(BridgeCallback callback);

    @BridgeMethod("fetchAllAchievementList")
    void fetchAllAchievementList(BridgeCallback callback);

    @BridgeMethod("initWithTap")
    void initWithTap(
            Activity activity,
            @BridgeParam("appId")
                    String appId,
            @BridgeParam("tapToken")
                    String tapToken);

    @BridgeMethod("initWithXD")
    void initWithXD(
            Activity activity,
            @BridgeParam("appId")
                    String appId,
            @BridgeParam("xdToken")
                    String xdToken);
}
