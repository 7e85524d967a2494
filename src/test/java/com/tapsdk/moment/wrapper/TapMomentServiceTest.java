/*
 * Drives TapMomentServiceImpl through the shared BridgeDispatcher using JSON call strings, and
 * checks that each bridge method reaches TapMoment with its arguments in order. setUp must call
 * init with the activity before registering the service. It also clears TapMoment.calls, so the
 * record of each call is the last list entry. Whatever the bridge sends back is collected as raw
 * strings in answers.
 */
package com.tapsdk.moment.wrapper;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.tapsdk.moment.TapMoment;
import com.tds.common.bridge.BridgeDispatcher;
import com.tds.common.bridge.BridgeDispatcherImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TapMomentServiceTest {
    /**
     * BridgeDispatcherImpl.INSTANCE is shared across tests, so setUp re-initialises and
     * re-registers it before every test.
     */
    private final BridgeDispatcher dispatcher = BridgeDispatcherImpl.INSTANCE;
    private final List<String> answers = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        dispatcher.init(activity);
        dispatcher.register(TapMomentService.class, new TapMomentServiceImpl());
        TapMoment.calls.clear();
    }

    /**
     * Builds the envelope from service, method and args, then returns the newest recorded call. A
     * call that never reaches TapMoment is not caught by this helper, which is why the
     * directlyOpen test compares counts instead.
     */
    private List<Object> call(String method, String args) {
        dispatcher.call("{\"service\":\"TapMomentService\",\"method\":\"" + method + "\",\"args\":" + args + "}", answers::add);
        return TapMoment.calls.get(TapMoment.calls.size() - 1);
    }

    @Test
    public void everyBridgeMethodReachesTheMomentsModule() throws Exception {
        // init passes the dispatcher's activity first. initWithRegion reaches the same init entry
        // with the region flag appended.
        assertEquals(Arrays.asList("init", activity, "cid"), call("init", "{\"clientId\":\"cid\"}"));
        assertEquals(Arrays.asList("init", activity, "cid", true), call("initWithRegion", "{\"clientId\":\"cid\",\"regionType\":true}"));
        assertEquals(Arrays.asList("open", 2), call("open", "{\"config\":2}"));
        assertEquals(Arrays.asList("close"), call("close", "{}"));
        assertEquals(Arrays.asList("closeWithConfirmWindow", "t", "c"), call("closeWithConfirmWindow", "{\"title\":\"t\",\"content\":\"c\"}"));
        assertEquals(Arrays.asList("openUserCenter", 1, "u7"), call("openUserCenter", "{\"config\":1,\"userId\":\"u7\"}"));
        assertEquals(Arrays.asList("publish", 0, List.of("a.png", "b.png"), "hi"),
                call("publish", "{\"config\":0,\"imagePaths\":[\"a.png\",\"b.png\"],\"content\":\"hi\"}"));
        assertEquals(Arrays.asList("publishVideo", 0, List.of("v.mp4"), "t", "d"),
                call("publishVideo", "{\"config\":0,\"videoPaths\":[\"v.mp4\"],\"title\":\"t\",\"desc\":\"d\"}"));
        // publishVideoImage maps onto the publishVideo entry, with the image list inserted after
        // the video list.
        assertEquals(Arrays.asList("publishVideo", 0, List.of("v.mp4"), List.of("i.png"), "t", "d"),
                call("publishVideoImage", "{\"config\":0,\"videoPaths\":[\"v.mp4\"],\"imagePaths\":[\"i.png\"],\"title\":\"t\",\"desc\":\"d\"}"));
        assertEquals(Arrays.asList("openSceneEntry", 1, "s1"), call("openSceneEntry", "{\"config\":1,\"sceneId\":\"s1\"}"));
        assertEquals(Arrays.asList("fetchNotification"), call("fetchNotification", "{}"));

        // setCallback installs a bridge callback. Firing it with a code and a message delivers one
        // JSON answer carrying both fields.
        call("setCallback", "{}");
        TapMoment.getCallback().onCallback(20000, "opened");
        JSONObject answer = new JSONObject(answers.get(0));
        assertEquals(20000, answer.getInt("code"));
        assertEquals("opened", answer.getString("message"));
    }

    @Test
    public void directlyOpenPassesExtrasAsAMapWithoutNulls() {
        // extras arrives as a JSON string nested inside args. It is parsed into a map, and the key
        // whose value is null is dropped.
        List<Object> open = call("directlyOpen", "{\"config\":1,\"page\":\"tap://moment/user\",\"extras\":\"{\\\"user_id\\\":\\\"9\\\",\\\"skip\\\":null}\"}");
        assertEquals(Arrays.asList("directlyOpen", 1, "tap://moment/user", Map.of("user_id", "9")), open);
        int before = TapMoment.calls.size();
        // Extras that are not JSON make directlyOpen skip the TapMoment call entirely, which the
        // unchanged call count shows.
        dispatcher.call("{\"service\":\"TapMomentService\",\"method\":\"directlyOpen\",\"args\":{\"config\":1,\"page\":\"p\",\"extras\":\"not json\"}}", answers::add);
        assertEquals(before, TapMoment.calls.size());
    }

    @Test
    public void orientationFollowsTheMappingAndIgnoresUnknownValues() {
        // Each pair is an orientation constant and the requested orientation expected afterwards;
        // both default and sensor map to SENSOR.
        int[][] mapping = {
                {TapMoment.ORIENTATION_DEFAULT, ActivityInfo.SCREEN_ORIENTATION_SENSOR},
                {TapMoment.ORIENTATION_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT},
                {TapMoment.ORIENTATION_SENSOR, ActivityInfo.SCREEN_ORIENTATION_SENSOR},
                {TapMoment.ORIENTATION_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE},
                {42, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE},
        };
        // Order matters here: the unknown value 42 comes last and changes nothing, so its
        // expectation is the landscape value set just before it.
        for (int[] pair : mapping) {
            dispatcher.call("{\"service\":\"TapMomentService\",\"method\":\"setRequestOrientation\",\"args\":{\"orientation\":" + pair[0] + "}}", answers::add);
            assertEquals(pair[1], activity.getRequestedOrientation());
        }
    }
}
