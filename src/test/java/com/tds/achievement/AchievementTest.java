/*
 * Runs the achievement module end to end through the bridge dispatcher against the StandIn HTTP
 * endpoints. setUp resets those endpoints and seeds them with three items: first_win, collector
 * with 5 steps, and platinum of type 99. Loading, uploads and popups finish asynchronously, so
 * await pumps the main looper until a condition holds; answers collects each bridge answer as a
 * JSON object. Most tests first call initialised, which registers the callback, initialises with a
 * client id and loads data, returning after the first answer. The user id and session token come
 * from UserInfoHolder.
 */
package com.tds.achievement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.behavior.BottomSheetBehavior;
import app.util2.DensityUtils;

import com.tds.achievement.wrapper.TDSAchievementService;
import com.tds.achievement.wrapper.TDSAchievementServiceImpl;
import com.tds.common.bridge.BridgeDispatcher;
import com.tds.common.bridge.BridgeDispatcherImpl;
import com.tds.common.net.StandIn;
import com.tds.common.wrapper.UserInfoHolder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import sdk.common.core.widget.dialog.BottomSheetDialog;

@RunWith(RobolectricTestRunner.class)
public class AchievementTest {
    /**
     * platinum has type 99 and a single step; the progress test shows it becomes full once the
     * other two are reached.
     */
    static final String CATALOGUE = "[" + item("1", "first_win", 1, 1) + "," + item("2", "collector", 5, 1) + ","
            + item("3", "platinum", 1, 99) + "]";
    private final BridgeDispatcher dispatcher = BridgeDispatcherImpl.INSTANCE;
    private final List<JSONObject> answers = new ArrayList<>();
    private Activity activity;

    /**
     * Builds one catalogue entry. steps becomes count_step, and the title is the open id followed
     * by " title", which the page tests later search for.
     */
    public static String item(String id, String openId, int steps, int type) {
        return "{\"achievement_id\":\"" + id + "\",\"achievement_open_id\":\"" + openId + "\",\"count_step\":" + steps
                + ",\"achievement_type\":" + type + ",\"is_hide\":0,\"achievement_config_out_dto\":{\"achievement_title\":\""
                + openId + " title\",\"achievement_sub_title\":\"sub\",\"achievement_icon\":\"\"},"
                + "\"achievement_rarity\":{\"level\":1,\"rarity\":0.25}}";
    }

    /**
     * Polls up to 1500 rounds, idling the main looper and sleeping 10 ms in each, so a condition
     * gets about 15 seconds before the final assertion fails.
     */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Every answer must parse as a JSON object; a parse failure is rethrown as an AssertionError
     * so the test fails.
     */
    private void call(String method, String args) {
        dispatcher.call("{\"service\":\"TDSAchievementService\",\"method\":\"" + method + "\",\"args\":" + args + "}",
                result -> {
                    try {
                        answers.add(new JSONObject(result));
                    } catch (Exception e) {
                        throw new AssertionError(e);
                    }
                });
    }

    @Before
    public void setUp() throws Exception {
        // StandIn is started and reset before seeding, so catalogue and progress from an earlier
        // test do not leak in.
        DeviceKeyStore.install();
        StandIn.start();
        StandIn.get("https://sdk-api.example/stand-in/reset");
        StandIn.post("https://sdk-api.example/stand-in/catalogue", CATALOGUE);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        dispatcher.init(activity);
        dispatcher.register(TDSAchievementService.class, new TDSAchievementServiceImpl());
        // objectId supplies user-1, the id used in cache file names and progress URLs.
        UserInfoHolder.INSTANCE.put("objectId", "user-1");
        UserInfoHolder.INSTANCE.put("sessionToken", "session-1");
    }

    private void initialised() throws Exception {
        answers.clear();
        call("registerBridgeCallback", "{}");
        // initWithConfig is itself a JSON string nested inside args, so its quotes are escaped
        // twice.
        call("init", "{\"initWithConfig\":\"{\\\"clientID\\\":\\\"cid\\\",\\\"clientToken\\\":\\\"ct\\\",\\\"isCN\\\":true}\"}");
        call("initData", "{}");
        await(() -> !answers.isEmpty());
    }

    private JSONObject lastAnswer() {
        return answers.get(answers.size() - 1);
    }

    private static JSONArray progress() throws Exception {
        return new JSONArray(StandIn.get("https://sdk-api.example/stand-in/progress?user=user-1"));
    }

    @Test
    public void initLoadsMergesAndStoresEncryptedAndListsComeBackAsJson() throws Exception {
        // Server progress for achievement 2 is seeded before init, so the load merges it and
        // collector starts at 3 steps.
        StandIn.post("https://sdk-api.example/achievement/api/v1/clients/cid/users/user-1/achievements",
                "{\"list\":[{\"achievement_id\":\"2\",\"completed_step\":3,\"complete_time\":5}]}");
        initialised();
        assertEquals("{\"initCallback\":true}", answers.get(0).toString());
        assertEquals(3, TapAchievement.getLocalAllAchievementList().size());
        TapAchievementBean collector = TapAchievement.getLocalUserAchievementList().get(0);
        assertEquals("collector", collector.getDisplayId());
        assertEquals(3, collector.getReachedStep());
        assertEquals("collector title", collector.getTitle());
        // The cache file must contain the expected marker and must not contain a plain open id,
        // which shows the catalogue is not stored as plain text.
        String stored = new String(Files.readAllBytes(AchievementManager.getInstance().getCacheStore().cacheFile.toPath()), "UTF-8");
        assertTrue(stored.contains("[i]"));
        assertFalse(stored.contains("first_win"));

        call("fetchAllAchievementList", "{}");
        // Fetch answers arrive asynchronously, so each call waits for the answer count to grow.
        await(() -> answers.size() == 2);
        assertEquals(3, lastAnswer().getJSONArray("list").length());
        // A successful fetch carries a null error field.
        assertTrue(lastAnswer().isNull("error"));
        call("fetchUserAchievementList", "{}");
        await(() -> answers.size() == 3);
        assertEquals("collector", lastAnswer().getJSONArray("list").getJSONObject(0).getString("achievement_open_id"));
        // The local list calls answer synchronously, so no wait is needed.
        call("getLocalAllAchievementList", "{}");
        assertEquals("platinum", lastAnswer().getJSONArray("list").getJSONObject(2).getString("achievement_open_id"));
        call("getLocalUserAchievementList", "{}");
        assertEquals(3, lastAnswer().getJSONArray("list").getJSONObject(0).getInt("completed_step"));
    }

    @Test
    public void initErrorsReachTheCallback() throws Exception {
        // Makes the next two requests fail with status and code 403, so the load in init fails and
        // the error reaches the bridge callback as a JSON string.
        StandIn.get("https://sdk-api.example/stand-in/fail?count=2&status=403&code=403&error=forbidden");
        initialised();
        JSONObject error = new JSONObject(lastAnswer().getString("error"));
        assertEquals(403, error.getInt("code"));

        List<AchievementException> failures = new ArrayList<>();
        TapAchievement.registerCallback(new AchievementCallback() {
            @Override
            public void onAchievementStatusUpdate(TapAchievementBean bean, AchievementException e) {
            }

            @Override
            public void onAchievementSDKInitSuccess() {
            }

            @Override
            public void onAchievementSDKInitFail(AchievementException e) {
                failures.add(e);
            }
        });
        // The account provider returns empty user info and a token holding null. With no user id,
        // initData reports USER_ID_IS_NULL through onAchievementSDKInitFail.
        TapAchievement.init(activity, new common.config.InitConfig.Builder().clientId("cid").region(1).build(),
                new tds.foundation.core.entities.AccountProvider() {
                    @Override
                    public app.common.core.reactive.Single<java.util.Map<String, String>> getUserInfo() {
                        return app.common.core.reactive.Single.just(new java.util.HashMap<>());
                    }

                    @Override
                    public tds.foundation.core.entities.AccessToken getAccessToken() {
                        return new tds.foundation.core.entities.AccessToken(null);
                    }
                });
        TapAchievement.initData();
        await(() -> !failures.isEmpty());
        assertEquals(AchievementException.USER_ID_IS_NULL, failures.get(0).errorCode);
    }

    @Test
    public void progressMovesUploadsAndEndsInPlatinum() throws Exception {
        call("registerBridgeCallback", "{}");
        // init without initData leaves the SDK not ready, so reach reports SDK_NOT_INIT.
        call("init", "{\"initWithConfig\":\"{\\\"clientID\\\":\\\"cid\\\",\\\"isCN\\\":true}\"}");
        call("reach", "{\"displayId\":\"first_win\"}");
        assertEquals(AchievementException.SDK_NOT_INIT, new JSONObject(lastAnswer().getString("error")).getInt("code"));
        initialised();

        // An unknown display id reports ACHIEVEMENT_NOT_FOUND.
        call("reach", "{\"displayId\":\"nobody\"}");
        assertEquals(AchievementException.ACHIEVEMENT_NOT_FOUND, new JSONObject(lastAnswer().getString("error")).getInt("code"));

        // makeSteps answers at once with the new model, but the upload happens separately, so the
        // test waits until the server's progress list has one entry.
        call("makeSteps", "{\"displayId\":\"collector\",\"numStep\":2}");
        JSONObject model = lastAnswer().getJSONObject("achievementModel");
        assertEquals(2, model.getInt("completed_step"));
        await(() -> {
            try {
                return progress().length() == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // Once uploaded, the bean is no longer changed, the success line is logged, and the user's
        // cache file is non-empty.
        await(() -> !AchievementManager.getInstance().getBean("collector").isChanged());
        shadowOf(Looper.getMainLooper()).idle();
        StandIn.flushLogs();
        assertTrue(StandIn.logs().toString().contains("Achievement upload success"));
        assertTrue(new File(activity.getFilesDir(), "tdscache/cache_user-1").length() > 0);

        // within the debounce window the next changes wait for the timer
        call("growSteps", "{\"displayId\":\"collector\",\"growStep\":3}");
        assertTrue(lastAnswer().getJSONObject("achievementModel").getBoolean("full_completed"));
        await(() -> shadowOf(activity.getApplication()).getLatestPopupWindow() != null
                && shadowOf(activity.getApplication()).getLatestPopupWindow().isShowing());
        call("reach", "{\"displayId\":\"first_win\"}");
        // Right after first_win is reached, the server still shows collector's earlier 2 steps.
        assertEquals(2, progress().getJSONObject(0).getInt("completed_step"));
        // Completing first_win and collector makes platinum full. After the timed upload, all
        // three are on the server and the last answer is platinum's.
        await(() -> AchievementManager.getInstance().getBean("platinum").isFullReached());
        assertFalse(AchievementManager.getInstance().getBean("platinum").isChanged());
        assertEquals(3, progress().length());
        assertEquals("platinum", lastAnswer().getJSONObject("achievementModel").getString("achievement_open_id"));
    }

    @Test
    public void unauthorizedUploadIsReportedAndStopsSyncing() throws Exception {
        initialised();
        call("reach", "{\"displayId\":\"first_win\"}");
        // The first change uploads at once and clears the changed flag.
        await(() -> !AchievementManager.getInstance().getBean("first_win").isChanged());
        // the next change waits for the timer, whose upload is refused
        StandIn.get("https://sdk-api.example/stand-in/fail?count=1&status=401&code=401&error=unauthorized");
        call("makeSteps", "{\"displayId\":\"collector\",\"numStep\":1}");
        // The refused upload reports code 401 through the callback and leaves collector marked
        // changed, so its progress is kept.
        await(() -> lastAnswer().has("error"));
        assertEquals(401, new JSONObject(lastAnswer().getString("error")).getInt("code"));
        assertTrue(AchievementManager.getInstance().getBean("collector").isChanged());
        // later changes still apply and save
        call("makeSteps", "{\"displayId\":\"collector\",\"numStep\":2}");
        // makeSteps with 2 over the earlier 1 gives 2 in the answer model.
        assertEquals(2, lastAnswer().getJSONObject("achievementModel").getInt("completed_step"));
    }

    @Test
    public void progressAfterAUserSwitchIsSavedForTheNewUser() throws Exception {
        initialised();
        // the switch resets the store; its load has not come in yet
        AchievementManager.getInstance().setUserId("user-2");
        call("reach", "{\"displayId\":\"first_win\"}");
        assertTrue(lastAnswer().getJSONObject("achievementModel").getBoolean("full_completed"));
        // The cache file name carries the user id, so a non-empty cache_user-2 shows that the save
        // used the new user.
        assertTrue(new File(activity.getFilesDir(), "tdscache/cache_user-2").length() > 0);
    }

    /**
     * Depth-first search that returns the first view of the given type, the root included, or null
     * when there is none.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Opens the achievement page and waits until a BottomSheetDialog is the latest dialog and is
     * showing.
     */
    private BottomSheetDialog openPage() throws Exception {
        initialised();
        call("showAchievementPage", "{}");
        await(() -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog && ShadowDialog.getLatestDialog().isShowing());
        return (BottomSheetDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Walks adapter positions from 0 until a holder's view is an AchievementCardView, skipping
     * other item kinds. A card must be among the laid-out positions, or the loop does not stop
     * with a card.
     */
    private Dialog openDetail(BottomSheetDialog sheet, RecyclerView grid) {
        View card = null;
        for (int i = 0; card == null; i++) {
            View item = grid.findViewHolderForAdapterPosition(i).itemView;
            card = item.getClass().getSimpleName().equals("AchievementCardView") ? item : null;
        }
        card.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog detail = ShadowDialog.getLatestDialog();
        assertTrue(detail != sheet && detail.isShowing());
        return detail;
    }

    @Test
    public void pageShowsProgressAndCardsAndOpensTheDetail() throws Exception {
        BottomSheetDialog sheet = openPage();
        // In portrait, the sheet's behavior is not the app's BottomSheetBehavior.
        assertFalse(sheet.getBehavior() instanceof BottomSheetBehavior);
        RecyclerView grid = find(sheet.getWindow().getDecorView(), RecyclerView.class);
        shadowOf(Looper.getMainLooper()).idle();
        // Six adapter items for three achievements, so the grid holds items other than cards.
        assertEquals(6, grid.getAdapter().getItemCount());
        Dialog detail = openDetail(sheet, grid);
        ArrayList<View> titles = new ArrayList<>();
        // The first card opened is first_win's, and its title appears exactly once in the detail.
        detail.getWindow().getDecorView().findViewsWithText(titles, "first_win title", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, titles.size());
        sheet.dismiss();
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapePageUsesTheHorizontalSheet() throws Exception {
        BottomSheetDialog sheet = openPage();
        assertTrue(sheet.getBehavior() instanceof BottomSheetBehavior);
        RecyclerView grid = find(sheet.getWindow().getDecorView(), RecyclerView.class);
        // In landscape the grid scrolls horizontally.
        assertTrue(grid.getLayoutManager().canScrollHorizontally());
        shadowOf(Looper.getMainLooper()).idle();
        // Opens at its peek, 80dp from the left edge, with the whole header and grid in view.
        assertEquals(DensityUtils.dpToPx(activity, 80), ((View) grid.getParent().getParent()).getLeft());
        Dialog detail = openDetail(sheet, grid);
        View header = find(detail.getWindow().getDecorView(), TextView.class);
        // The view three parents above the first TextView is taken as the detail content, and it
        // must fit vertically within the screen height.
        View content = (View) header.getParent().getParent().getParent();
        int[] at = new int[2];
        content.getLocationOnScreen(at);
        assertTrue(at[1] >= 0 && at[1] + content.getHeight() <= activity.getResources().getDisplayMetrics().heightPixels);
        sheet.dismiss();
    }
}
