package app.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import app.error.init.DoubleInitException;
import app.locale.LocaleManager;

import com.tds.achievement.AchievementCallback;
import com.tds.achievement.AchievementException;
import com.tds.achievement.AchievementTest;
import com.tds.achievement.DeviceKeyStore;
import com.tds.achievement.TapAchievement;
import com.tds.achievement.TapAchievementBean;
import com.tds.common.bridge.BridgeDispatcher;
import com.tds.common.bridge.BridgeDispatcherImpl;
import com.tds.common.bridge.exception.BridgeException;
import com.tds.common.net.StandIn;
import com.tds.common.wrapper.UserInfoHolder;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BootstrapServiceTest {

    @Test
    public void initStartsTheSdkOnceWithItsModulesAndLanguageFollows() throws Exception {
        DeviceKeyStore.install();
        StandIn.start();
        StandIn.get("https://sdk-api.example/stand-in/reset");
        StandIn.post("https://sdk-api.example/stand-in/catalogue", "[" + AchievementTest.item("1", "boot_win", 1, 1) + "]");
        UserInfoHolder.INSTANCE.put("objectId", "boot-user");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BridgeDispatcher dispatcher = BridgeDispatcherImpl.INSTANCE;
        dispatcher.init(activity);
        dispatcher.register(BootstrapBridge.class, new BootstrapServiceImpl());

        // The args value is itself a JSON string, so the config object is escaped twice: once for
        // the inner string and once for the Java literal.
        dispatcher.call("{\"service\":\"TapBootstrapService\",\"method\":\"initWithConfig\",\"args\":{\"initWithConfig\":"
                + "\"{\\\"clientID\\\":\\\"boot\\\",\\\"clientToken\\\":\\\"t\\\",\\\"isCN\\\":true,\\\"dbConfig\\\":{\\\"channel\\\":\\\"c\\\"}}\"}}", null);
        List<String> events = new ArrayList<>();
        // The callback is registered before initData so that neither the ready nor the failure
        // report can be missed; each report adds one entry to events.
        TapAchievement.registerCallback(new AchievementCallback() {
            @Override
            public void onAchievementStatusUpdate(TapAchievementBean bean, AchievementException e) {
            }

            @Override
            public void onAchievementSDKInitSuccess() {
                events.add("ready");
            }

            @Override
            public void onAchievementSDKInitFail(AchievementException e) {
                events.add("failed " + e);
            }
        });
        TapAchievement.initData();
        // Waits for the first report; expecting exactly one "ready" entry also fails the test if a
        // failure entry was added.
        AchievementTest.await(() -> !events.isEmpty());
        assertEquals(List.of("ready"), events);
        assertEquals("boot_win", TapAchievement.getLocalAllAchievementList().get(0).getDisplayId());

        BridgeException again = assertThrows(BridgeException.class, () -> dispatcher.call(
                "{\"service\":\"TapBootstrapService\",\"method\":\"init\",\"args\":{\"clientID\":\"boot\",\"regionType\":true}}", null));
        // The dispatcher wraps the service's exception once more, so DoubleInitException sits two
        // causes down.
        assertTrue(again.getCause().getCause() instanceof DoubleInitException);

        dispatcher.call("{\"service\":\"TapBootstrapService\",\"method\":\"setPreferredLanguage\",\"args\":{\"preferredLanguage\":4}}", null);
        assertEquals(4, LocaleManager.getCurrentLocaleId());
        assertEquals("ja_JP", LocaleManager.getCurrentLocaleName());
        // LocaleManager is static, so id 0 is restored to let later tests follow the system
        // language again.
        LocaleManager.setLocaleId(0);
    }
}
