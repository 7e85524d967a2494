/*
 * Checks the progress rules of TapAchievementBean and how AchievementSyncManager merges server and
 * local lists, plus a CryptoStore round trip. bean builds each achievement from the shared
 * catalogue item JSON, then copies any extra progress fields over it before constructing the bean.
 */
package com.tds.achievement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import app.common.core.reactive.Single;

import common.config.InitConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tds.foundation.core.entities.AccessToken;
import tds.foundation.core.entities.AccountProvider;

@RunWith(RobolectricTestRunner.class)
public class AchievementRulesTest {

    /**
     * Overlaying the progress keys on the item JSON lets one helper build both fresh beans and
     * partly completed ones, such as completed_step 2.
     */
    private static TapAchievementBean bean(String id, int steps, String progress) throws Exception {
        JSONObject json = new JSONObject(AchievementTest.item(id, "open-" + id, steps, 1));
        if (progress != null) {
            JSONObject values = new JSONObject(progress);
            for (java.util.Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                String key = keys.next();
                json.put(key, values.get(key));
            }
        }
        return new TapAchievementBean(json);
    }

    @Test
    public void progressOnlyMovesForwardAndCapsAtTheStepCount() throws Exception {
        TapAchievementBean bean = bean("1", 10, null);
        // makeSteps sets absolute progress and ignores a lower value, so 4 then 3 leaves 4.
        bean.makeSteps(4);
        bean.makeSteps(3);
        assertEquals(4, bean.getReachedStep());
        // growSteps adds: 4 plus 3 gives 7. Adding 5 to 7 is capped at the step count of 10, which
        // marks the bean full and changed.
        bean.growSteps(3);
        assertEquals(7, bean.getReachedStep());
        assertFalse(bean.isFullReached());
        bean.growSteps(5);
        assertEquals(10, bean.getReachedStep());
        assertTrue(bean.isFullReached() && bean.isChanged());
        long reachedTime = bean.getReachedTime();
        // reach on a bean that is already full keeps the first reached time and does not mark it
        // changed again.
        bean.setNotChanged();
        bean.reach();
        assertEquals(reachedTime, bean.getReachedTime());
        assertFalse(bean.isChanged());

        // toJson carries the full state and the step count through a rebuild.
        TapAchievementBean copy = new TapAchievementBean(bean.toJson());
        assertTrue(copy.isFullReached());
        assertEquals(10, copy.getReachedStep());
    }

    @Test
    public void mergeKeepsTheFurtherProgressAndStoresEncrypted() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // DeviceKeyStore.install runs before the manager and its stores are used.
        DeviceKeyStore.install();
        AchievementManager.getInstance().init(activity, new InitConfig.Builder().clientId("rules").region(1).build(),
                new AccountProvider() {
                    @Override
                    public Single<Map<String, String>> getUserInfo() {
                        return Single.just(Map.of());
                    }

                    @Override
                    public AccessToken getAccessToken() {
                        return null;
                    }
                });
        // setUserId selects the per-user store. Loading from disk first provides the list that the
        // local beans are added to.
        AchievementManager.getInstance().setUserId("merger");
        AchievementSyncManager store = AchievementManager.getInstance().getUserStore();
        store.loadFromDisk();
        List<TapAchievementBean> local = store.achievements;
        local.add(bean("1", 10, "{\"completed_step\":2}"));
        local.add(bean("2", 10, "{\"completed_step\":8}"));
        List<TapAchievementBean> server = new ArrayList<>();
        server.add(bean("1", 12, "{\"completed_step\":5}"));
        server.add(bean("2", 10, "{\"completed_step\":6}"));
        server.add(bean("3", 10, "{\"completed_step\":1}"));
        // For achievement 1, the server's 5 beats the local 2 and the server's step count of 12 is
        // taken. For 2, the local 8 beats the server's 6 and is marked changed for upload.
        // Achievement 3 exists only on the server and is added. Only 2 is changed, so
        // collectChanged returns one bean.
        store.mergeInto(server, local);

        assertEquals(5, store.findByAchievementId("1").getReachedStep());
        assertEquals(12, store.findByAchievementId("1").getStep());
        assertEquals(8, store.findByAchievementId("2").getReachedStep());
        assertTrue(store.findByAchievementId("2").isChanged());
        assertEquals(1, store.findByAchievementId("3").getReachedStep());
        assertEquals(1, store.collectChanged().size());

        CryptoStore crypto = CryptoStore.getInstance(activity);
        // The encrypted text differs from the plain text and decrypts back under the same name.
        String stored = crypto.encrypt("f", "secret progress").toString();
        assertNotEquals("secret progress", stored);
        assertEquals("secret progress", crypto.decrypt(new CryptoStore.EncryptedPayload("f", stored)));

        // After reset, loading from disk restores all three merged achievements, which shows the
        // merge was saved.
        store.reset();
        store.loadFromDisk();
        assertEquals(3, store.achievements.size());
    }
}
