/*
 * Stores license and purchase timestamps, a goods string and a sign string in the private
 * preferences file "tap_license", cached statically on first use. isLicenseValid accepts a license
 * within DIST of the first recorded success, and after that only if a second success date exists.
 * getGoods returns the goods only within DIST of the last saveGoods. Writes use apply, so other
 * reads in the same process see them at once.
 */
package com.taptap.pay.sdk.library;

import android.content.Context;
import android.content.SharedPreferences;

class LicenseStore {

    private static SharedPreferences prefs;

    //验证store和上次成功验证的时间距离
    private static final long DIST = 5 * 24 * 3600 * 1000L;

    static boolean isLicenseValid(Context context) {
        initPrefs(context);
        long lastlic = getLastLicenseDate(context);
        // 0 is the default for an unset key, so it means no license was ever recorded.
        if (lastlic == 0) {
            return false;
        }
        long dist = System.currentTimeMillis() - lastlic;
        // A clock set earlier than the stored date makes dist negative, which counts as valid.
        if (dist < DIST) {
            return true;
        } else if (dist > DIST) {
            long l2 = getLastLicenseDateSecond(context);
            if (l2 == 0) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }


    static long getLastLicenseDate(Context context) {
        initPrefs(context);
        return prefs.getLong("last_license_date", 0);
    }

    static long getLastLicenseDateSecond(Context context) {
        initPrefs(context);
        return prefs.getLong("last_license_date_second", 0);
    }

    static String getGoods(Context context) {
        initPrefs(context);
        long lastPurchased = getLastPurchasedDate(context);
        if (lastPurchased == 0) {
            return null;
        }
        long dist = System.currentTimeMillis() - lastPurchased;
        // Goods older than five days, or never saved, read as null.
        if (dist < DIST) {
            return prefs.getString("goods", null);
        } else {
            return null;
        }
    }

    private static long getLastPurchasedDate(Context context) {
        initPrefs(context);
        return prefs.getLong("last_purchased_date", 0L);
    }

    static String getSign(Context context) {
        initPrefs(context);
        return prefs.getString("sign", null);
    }

    /**
     * Binds to the first context passed in and keeps that instance for the life of the process.
     */
    private static void initPrefs(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("tap_license",
                Context.MODE_PRIVATE);
        }
    }

    /**
     * Also stamps the purchase time, which starts the five-day window for getGoods.
     */
    static void saveGoods(Context context, String goods) {
        initPrefs(context);
        prefs.edit().putString("goods", goods).apply();
        savePurchasedDate(context);
    }

    static void saveSign(Context context, String tag) {
        initPrefs(context);
        prefs.edit().putString("sign", tag).apply();
    }

    static void saveLicenseDate(Context context) {
        initPrefs(context);
        prefs.edit().putLong("last_license_date", System.currentTimeMillis()).apply();
    }

    static void saveLicenseDateSecond(Context context) {
        initPrefs(context);
        prefs.edit().putLong("last_license_date_second", System.currentTimeMillis()).apply();
    }

    private static void savePurchasedDate(Context context) {
        initPrefs(context);
        prefs.edit().putLong("last_purchased_date", System.currentTimeMillis()).apply();
    }

}
