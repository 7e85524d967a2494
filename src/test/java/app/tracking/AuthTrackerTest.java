package app.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import app.session.cache.SessionIdManager;

import com.tapsdk.bootstrap.account.TDSUser;
import com.taptap.sdk.Profile;
import com.taptap.sdk.TapLoginHelper;
import com.taptap.sdk.tracker.event.AuthorizationBackEvent;
import com.taptap.sdk.tracker.event.AuthorizationOpenEvent;
import com.tds.common.net.StandIn;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AuthTrackerTest {

    @Before
    public void setUp() throws Exception {
        // Drops logs left by earlier tests so that event indexes start at zero; the current
        // profile and user are cleared for the same reason.
        StandIn.freshLogs();
        TapLoginHelper.setCurrentProfile(null);
        TDSUser.setCurrentUser(null);
    }

    private static List<JSONObject> events() throws Exception {
        // Flushes pending logs first so that everything tracked so far is in the batches; only
        // entries tagged Tracker are events, and their message holds the event JSON.
        StandIn.flushLogs();
        List<JSONObject> events = new ArrayList<>();
        JSONArray batches = StandIn.logs();
        for (int i = 0; i < batches.length(); i++) {
            JSONArray logs = batches.getJSONObject(i).getJSONArray("__logs__");
            for (int j = 0; j < logs.length(); j++) {
                if ("Tracker".equals(logs.getJSONObject(j).optString("logTag"))) {
                    events.add(new JSONObject(logs.getJSONObject(j).getString("message")));
                }
            }
        }
        return events;
    }

    private static String session() {
        // An empty string from this call means no session is open.
        return SessionIdManager.getInstance().getSessionId(1);
    }

    @Test
    public void signInFlowsArriveWithTheirSessions() throws Exception {
        AuthTracker.trackAuthorizationStart();
        String first = session();
        AuthTracker.trackAuthorizationOpen(new AuthorizationOpenEvent("taptap"));
        AuthTracker.trackAuthorizationToken();
        AuthTracker.trackAuthorizationProfile();
        TapLoginHelper.setCurrentProfile(new Profile("open-1", "Ann"));
        TDSUser.setCurrentUser(new TDSUser("user-1"));
        AuthTracker.trackTdsLoginSuccess(false);
        // The success event ends the flow and clears the session.
        assertEquals("", session());

        AuthTracker.trackAuthorizationStart();
        String second = session();
        AuthTracker.trackAuthorizationOpen(new AuthorizationOpenEvent("webview"));
        AuthTracker.trackAuthorizationBack(new AuthorizationBackEvent("qq"));
        AuthTracker.trackAuthorizationCancel();
        // Cancel clears the session as well, and the second start produced an id different from
        // the first.
        assertEquals("", session());
        assertNotEquals(first, second);

        List<JSONObject> events = events();
        // Nine calls give eight events: the back call with type qq emits nothing. The first five
        // events belong to the first flow.
        String[] names = {"taptap_authorization_start", "taptap_authorization_open", "taptap_authorization_token",
                "taptap_authorization_profile", "tds_login_success", "taptap_authorization_start",
                "taptap_authorization_open", "taptap_authorization_cancel"};
        assertEquals(names.length, events.size());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], events.get(i).getString("name"));
            // Each event keeps the id of the flow it was tracked in, and tracker_type is "0" on
            // all of them.
            assertEquals(i < 5 ? first : second, events.get(i).getString("session_id"));
            assertEquals("0", events.get(i).getString("tracker_type"));
        }
        JSONObject open = events.get(1);
        assertEquals("page_taptap_authorization_taptap_client", open.getString("page_id"));
        assertEquals("appear", open.getString("action"));
        assertEquals("taptap", open.getString("type"));
        JSONObject success = events.get(4);
        assertEquals("taptap", success.getString("type"));
        assertEquals("page_game", success.getString("page_id"));
        // Success takes the user fields from the current user and profile set just before it.
        assertEquals("user-1", success.getString("user_object_id"));
        assertEquals("open-1", success.getString("user_open_id"));
        assertEquals("Ann", success.getString("user_name"));
        assertEquals("page_taptap_authorization_web", events.get(6).getString("page_id"));
    }

    @Test
    public void typesMapToPagesAndEndEventsClearTheSession() throws Exception {
        AuthTracker.trackAuthorizationStart();
        AuthTracker.trackAuthorizationBack(new AuthorizationBackEvent("cloud_play"));
        // A back call with a null type emits nothing, so the failure is event 2.
        AuthTracker.trackAuthorizationBack(new AuthorizationBackEvent(null));
        // The failure carries its reason in message and ends the session.
        AuthTracker.trackAuthorizationFail("denied");
        assertEquals("", session());
        // No flow is open here, so this event has no session_id, and the same holds for the
        // authorization success at the end.
        AuthTracker.trackTdsLoginStart();
        // With true the type is auto, and no user_name appears because setUp cleared the profile.
        AuthTracker.trackTdsLoginSuccess(true);
        AuthTracker.trackAuthorizationStart();
        AuthTracker.trackTdsLoginFail("timeout");
        assertEquals("", session());
        AuthTracker.trackAuthorizationSuccess();

        List<JSONObject> events = events();
        assertEquals(8, events.size());
        JSONObject back = events.get(1);
        assertEquals("taptap_authorization_back", back.getString("name"));
        assertEquals("taptap_authorization_cloud_play", back.getString("page_id"));
        assertEquals("\u4e91\u73a9", back.getString("page_name"));
        assertEquals("disappear", back.getString("action"));
        assertEquals("denied", events.get(2).getString("message"));
        assertFalse(events.get(3).has("session_id"));
        assertEquals("auto", events.get(4).getString("type"));
        assertFalse(events.get(4).has("user_name"));
        assertEquals("timeout", events.get(6).getString("message"));
        assertFalse(events.get(7).has("session_id"));
    }
}
