/*
 * Starts the SDK's optional modules once per process: init records the config, then loads each
 * entry class by name and calls its static init through ClassInvoker with the activity, the config
 * and a fresh SignedInAccount. The account reads the signed-in user from UserInfoHolder on each of
 * its calls, so modules always see the current session. setPreferredLanguage only forwards to
 * LocaleManager and has no ordering requirement with init.
 */
package app;

import android.app.Activity;

import app.common.core.reactive.Single;
import app.error.init.DoubleInitException;
import app.locale.LocaleManager;
import app.reflect.ClassInvoker;
import app.reflect.ReflectException;
import app.util.Logger;

import com.tds.common.wrapper.UserInfoHolder;

import common.config.InitConfig;

import java.util.HashMap;
import java.util.Map;

import tds.foundation.core.entities.AccessToken;
import tds.foundation.core.entities.AccountProvider;

/**
 * Starts the SDK once for the game: each module that the game includes is started through its
 * @IscClass entry with the activity, the config and the signed-in user.
 */
public final class TdsSdk {
    /**
     * The entry classes of the modules, started in this order when present.
     */
    private static final String[] MODULES = {"com.tds.achievement.IscTapAchievementService"};
    /**
     * Set by the first init and never cleared, so a non-null value means init has already run.
     */
    private static InitConfig initConfig;

    /**
     * A second call raises DoubleInitException.
     */
    public static synchronized void init(Activity activity, InitConfig config) {
        if (initConfig != null) {
            throw new DoubleInitException();
        }
        // Recorded before any module starts, so a module that fails still leaves the SDK marked as
        // started, and a retry raises DoubleInitException.
        initConfig = config;
        for (String module : MODULES) {
            try {
                // Each module gets its own SignedInAccount. A module absent from the build is only
                // logged, and a module whose init fails is logged without stopping the modules
                // after it.
                ClassInvoker.of(Class.forName(module)).call("init", activity, config, new SignedInAccount());
            } catch (ClassNotFoundException e) {
                Logger.info("module not included: " + module);
            } catch (ReflectException e) {
                Logger.error("module " + module + " failed to start: " + e);
            }
        }
    }

    /**
     * One of LocaleManager's locale ids; 0 follows the system language.
     */
    public static void setPreferredLanguage(int localeId) {
        LocaleManager.setLocaleId(localeId);
    }

    /**
     * The user that the sign-in put into UserInfoHolder, read on every call.
     */
    private static class SignedInAccount implements AccountProvider {
        @Override
        public Single<Map<String, String>> getUserInfo() {
            // The id is read when getUserInfo is called, not when the returned Single is
            // subscribed; a null from UserInfoHolder is stored as a null value.
            Map<String, String> user = new HashMap<>();
            user.put("user_id", UserInfoHolder.INSTANCE.get("objectId"));
            return Single.just(user);
        }

        @Override
        public AccessToken getAccessToken() {
            return new AccessToken(UserInfoHolder.INSTANCE.get("sessionToken"));
        }
    }
}
