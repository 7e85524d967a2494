/*
 * Declares the bridge contract for the moment feature under the service name TapMomentService, so
 * a caller across the bridge reaches each method by its @BridgeMethod string and each argument by
 * its @BridgeParam key. Java overloads are told apart only by these bridge names, as
 * init/initWithRegion and publishVideo/publishVideoImage show. Activity parameters carry no
 * @BridgeParam key. Results come back asynchronously through the BridgeCallback given to
 * setCallback, not through return values, which are all void.
 */
package com.tapsdk.moment.wrapper;

import android.app.Activity;

import com.tds.common.bridge.BridgeCallback;
import com.tds.common.bridge.BridgeService;
import com.tds.common.bridge.annotation.BridgeMethod;
import com.tds.common.bridge.annotation.BridgeParam;
import com.tds.common.bridge.annotation.BridgeServiceName;

/**
 * TapMoment 桥接服务接口，通过桥接调用对应方法
 */
@BridgeServiceName("TapMomentService")
public interface TapMomentService extends BridgeService {

    //初始化
    @BridgeMethod("init")
    void init(@BridgeParam("clientId") String clientId, Activity activity);

    /**
     * Shares the Java name init with the method above, so its distinct bridge name initWithRegion
     * is what lets the bridge select this overload.
     */
    @BridgeMethod("initWithRegion")
    void init(@BridgeParam("clientId") String clientId, Activity activity, @BridgeParam("regionType") boolean regionType);


    //设置界面方向
    @BridgeMethod("setRequestOrientation")
    void setRequestOrientation(Activity activity, @BridgeParam("orientation")int orientation);

    //回调
    @BridgeMethod("setCallback")
    void setCallback(final BridgeCallback callback);

    @BridgeMethod("open")
    void open(@BridgeParam("config") int config);

    @BridgeMethod("close")
    void close();

    @BridgeMethod("closeWithConfirmWindow")
    void closeWithConfirmWindow(@BridgeParam("title") String title,
                                @BridgeParam("content") String content);

    @BridgeMethod("openUserCenter")
    void openUserCenter(@BridgeParam("config") int config,
                        @BridgeParam("userId") String userId);

    /**
     * arrayClz String tells the bridge to build a String[] for the array argument; the same holds
     * for the video and image path lists below.
     */
    @BridgeMethod("publish")
    void publish(@BridgeParam("config") int config,
                 @BridgeParam(value = "imagePaths", arrayClz = String.class) String[] imagePaths,
                 @BridgeParam("content") String content);

    @BridgeMethod("publishVideo")
    void publishVideo(@BridgeParam("config") int config,
                      @BridgeParam(value = "videoPaths", arrayClz = String.class) String[] videoPaths,
                      @BridgeParam("title") String title, @BridgeParam("desc") String desc);

    /**
     * Second publishVideo overload, reached only by the bridge name publishVideoImage; it adds
     * imagePaths between videoPaths and title.
     */
    @BridgeMethod("publishVideoImage")
    void publishVideo(@BridgeParam("config") int config,
                      @BridgeParam(value = "videoPaths", arrayClz = String.class) String[] videoPaths,
                      @BridgeParam(value = "imagePaths", arrayClz = String.class) String[] imagePaths,
                      @BridgeParam("title") String title,
                      @BridgeParam("desc") String desc);

    @BridgeMethod("openSceneEntry")
    void openSceneEntry(@BridgeParam("config") int config,
                        @BridgeParam("sceneId") String sceneId);

    /**
     * extras is a JSON object in string form; the implementation turns it into a map of string
     * values before opening the page.
     */
    @BridgeMethod("directlyOpen")
    void directlyOpen(@BridgeParam("config") int config,
                      @BridgeParam("page") String page,
                      @BridgeParam("extras") String extras);


    @BridgeMethod("fetchNotification")
    void fetchNotification();

}
