/*
 * Sends JSON commands to the "TDSLoggerService" bridge service and checks what the StandIn log
 * endpoint receives: per-topic batches, game tags, retries after failed posts, the cap kept during
 * an outage, and debug filtering. setUp calls freshLogs first, so every test starts with an empty
 * endpoint and no pending messages from earlier tests, and only then registers LogServiceImpl. Log
 * calls queue work on LogManager's thread; log() idles that looper so full batches go out, and
 * afterDelay also advances the clock so partly filled batches are sent.
 */
package d.f.a.i.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import app.sdk.common.log.LogManager;

import com.tds.common.bridge.BridgeDispatcher;
import com.tds.common.bridge.BridgeDispatcherImpl;
import com.tds.common.net.StandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogServiceTest {
    private final BridgeDispatcher dispatcher = BridgeDispatcherImpl.INSTANCE;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        StandIn.freshLogs();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        dispatcher.init(activity);
        dispatcher.register(LogService.class, new LogServiceImpl());
    }

    private static Looper logLooper() {
        return LogManager.getThread().getLooper();
    }

    /**
     * Every command is sent without a callback. The message text "m" plus the loop index lets
     * assertions find a given message.
     */
    private void log(String topic, int count) {
        for (int i = 0; i < count; i++) {
            dispatcher.call("{\"service\":\"TDSLoggerService\",\"method\":\"log\",\"args\":{\"sdkName\":\""
                    + topic + "\",\"tag\":\"Game\",\"message\":\"m" + i + "\"}}", null);
        }
        shadowOf(logLooper()).idle();
    }

    private static JSONArray received() throws Exception {
        return StandIn.logs();
    }

    private void afterDelay() {
        StandIn.flushLogs();
    }

    @Test
    public void logsReachTheEndpointInBatchesWithTheGameConfig() throws Exception {
        // LogConfig is a string that itself holds JSON, so its inner quotes are escaped twice.
        dispatcher.call("{\"service\":\"TDSLoggerService\",\"method\":\"init\",\"args\":{\"LogConfig\":"
                + "\"{\\\"gameId\\\":\\\"g-1\\\",\\\"gameVersionCode\\\":\\\"7\\\",\\\"gameVersionName\\\":\\\"1.7\\\"}\"}}", null);
        // Twelve messages produce one batch of 10 right away; the other two wait for the delay.
        log("common_log", 12);
        JSONArray batches = received();
        assertEquals(1, batches.length());
        JSONObject batch = batches.getJSONObject(0);
        assertEquals("common_log", batch.getString("__topic__"));
        assertEquals(activity.getPackageName(), batch.getString("__source__"));
        JSONObject tags = batch.getJSONObject("__tags__");
        assertEquals("g-1", tags.getString("GAME_ID"));
        assertEquals("7", tags.getString("GAME_VERSION_CODE"));
        assertEquals("Android", tags.getString("PLATFORM"));
        assertFalse(tags.getString("DEVIE_ID").isEmpty());
        JSONArray logs = batch.getJSONArray("__logs__");
        assertEquals(10, logs.length());
        assertEquals("m0", logs.getJSONObject(0).getString("message"));
        assertEquals("Game", logs.getJSONObject(0).getString("logTag"));

        afterDelay();
        batches = received();
        assertEquals(2, batches.length());
        // The second batch holds m10 and m11, so m11 is at index 1.
        assertEquals("m11", batches.getJSONObject(1).getJSONArray("__logs__").getJSONObject(1).getString("message"));
    }

    @Test
    public void topicsBatchApartAndFailedPostsAreRetried() throws Exception {
        // Makes the next single post to the logs route fail.
        StandIn.get("http://sdk-logs.example/stand-in/fail?on=logs&count=1");
        log("license_log", 10);
        // Ten license_log messages fill a batch at once, but its post fails, so the endpoint still
        // has nothing.
        assertEquals(0, received().length());
        log("common_log", 3);
        afterDelay();
        assertEquals(2, received().length());
        // 10 license_log entries weighted by 100, plus 3 common_log entries, give 1003, so the
        // failed batch was retried exactly once and arrived in full.
        assertEquals(1003, sizes());
        afterDelay();
        // A further delay sends nothing more, so nothing is posted twice.
        assertEquals(2, received().length());

        // a long outage: the topic keeps its first MAX_BATCH_SIZE messages and sends them all once the endpoint is back
        StandIn.get("http://sdk-logs.example/stand-in/fail?on=logs&count=100000");
        // 2001 messages arrive while every post fails; count=0 then ends the failures.
        log("common_log", 2001);
        StandIn.get("http://sdk-logs.example/stand-in/fail?on=logs&count=0");
        afterDelay();
        // 3003 minus 1003 leaves 2000 common_log entries, so one of the 2001 was dropped during
        // the outage.
        assertEquals(3003, sizes());
    }

    private static int sizes() throws Exception {
        JSONArray batches = received();
        int sizes = 0;
        for (int i = 0; i < batches.length(); i++) {
            JSONObject batch = batches.getJSONObject(i);
            // Weighting license_log entries by 100 lets one sum show how many entries each topic
            // delivered.
            sizes += batch.getJSONArray("__logs__").length() * (batch.getString("__topic__").equals("license_log") ? 100 : 1);
        }
        return sizes;
    }

    @Test
    public void debugMessagesFollowTheTopicConfig() throws Exception {
        // Records a config for the topic with debug turned off before any logger for it is used.
        LogManager.record(new app.log.model.LogConfig.Builder().setTag("achievement_log").setDebug(false));
        LogManager.getLogger("achievement_log").debug("T", "hidden");
        LogManager.getLogger("achievement_log").error("T", new IllegalStateException("broken"));
        shadowOf(logLooper()).idle();
        afterDelay();
        // freshLogs emptied the endpoint, so batch 0 is the only one here.
        JSONArray logs = received().getJSONObject(0).getJSONArray("__logs__");
        assertEquals(1, logs.length());
        assertTrue(logs.getJSONObject(0).getString("message").contains("IllegalStateException: broken"));
    }
}
