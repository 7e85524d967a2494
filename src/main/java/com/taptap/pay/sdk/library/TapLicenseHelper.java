/*
 * Static entry points for license checks and item queries and purchases. check, purchaseDLC and
 * queryDLC ignore a null Activity and otherwise hand the work to the LicenseManager for that
 * Activity. The setters store callbacks and options on a lazily created singleton whose fields are
 * package-visible; this class writes them but never reads them.
 */
package com.taptap.pay.sdk.library;

import android.app.Activity;

import androidx.annotation.Keep;

@Keep
public class TapLicenseHelper {
    private volatile static TapLicenseHelper instance;
    protected DLCManager.InventoryCallback inventoryCallback;
    protected String publicKey;
    protected TapLicenseCallback licenseCallback;
    protected boolean checkOnce;

    private TapLicenseHelper() {
    }

    public static void check(Activity activity) {
        if (activity == null) {
            return;
        }

        LicenseManager mgr = LicenseManager.getInstance(activity);
        mgr.check(activity);

    }

    static TapLicenseHelper getInstance() {
        if (instance == null) {
            instance = new TapLicenseHelper();
        }
        return instance;
    }

    public static void purchaseDLC(Activity activity, String sku) {
        if (activity == null) {
            return;
        }

        LicenseManager mgr = LicenseManager.getInstance(activity);
        mgr.purchase(sku);
    }

    public static void queryDLC(Activity activity, String... sku) {
        if (activity == null) {
            return;
        }
        LicenseManager mgr = LicenseManager.getInstance(activity);
        mgr.query(sku);
    }

    public static void setDLCCallback(DLCManager.InventoryCallback inventoryCallback) {
        // Stores checkOnce false and a null public key, overwriting whatever an earlier
        // three-argument call set.
        setDLCCallback(false, null, inventoryCallback);
    }

    public static void setDLCCallback(boolean checkOnce, String publicKey, DLCManager.InventoryCallback inventoryCallback) {
        TapLicenseHelper.getInstance().checkOnce = checkOnce;
        TapLicenseHelper.getInstance().publicKey = publicKey;
        TapLicenseHelper.getInstance().inventoryCallback = inventoryCallback;
    }

    public static void setLicenseCallback(TapLicenseCallback callback) {
        TapLicenseHelper.getInstance().licenseCallback = callback;
    }
}
