/*
 * Keeps one manager per activity, choosing at construction the store app's service or, failing
 * that, the global service, and registering both result handlers with ActivityHolder. getInstance
 * re-applies the DLC settings on every call. check then passes at once on a stored licence, shows
 * an install or error dialog when no service could be made, or shows the checking UI and asks the
 * service on the io scheduler.
 */
package com.taptap.pay.sdk.library;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.taptap.pay.sdk.library.exception.InvalidSignatureException;
import com.taptap.pay.sdk.library.exception.LauncherException;

/**
 * Runs the licence check and the DLC calls for one activity, through the installed store app when
 * it is genuine.
 */
class LicenseManager {
    private static final String STORE_PAGE = "https://www.taptap.com/mobile";
    private static LicenseManager instance;
    private final Activity activity;
    private IabService service;
    private LauncherException serviceError;
    private CheckLicenseManager checkLicenseManager;
    private final DLCManager dlcManager = new DLCManager();

    private LicenseManager(Activity activity) {
        this.activity = activity;
        // The store app is tried first; the global service is the fallback only when the store app
        // throws.
        try {
            service = new StoreAppLauncher(activity);
        } catch (LauncherException e) {
            try {
                service = new GlobalIabService(activity);
            } catch (LauncherException global) {
                // When both fail, the store app's signature failure wins over the global service's
                // error, so check shows the licence-error dialog rather than the install dialog
                // for a store app that is installed but not signed by the store.
                serviceError = e instanceof InvalidSignatureException ? e : global;
            }
        }
        // attach runs before checkLicenseManager is set on the holder, because attach clears that
        // field.
        ActivityHolder.getInstance().attach(activity, dlcManager);
        if (service != null) {
            checkLicenseManager = new CheckLicenseManager(service);
            ActivityHolder.getInstance().checkLicenseManager = checkLicenseManager;
        }
    }

    /**
     * The manager of this activity, with TapLicenseHelper's DLC settings applied.
     */
    static synchronized LicenseManager getInstance(Activity activity) {
        // Compared by identity, so a new activity, even of the same class, gets a fresh manager
        // and service, while the same activity reuses its manager.
        if (instance == null || instance.activity != activity) {
            instance = new LicenseManager(activity);
        }
        TapLicenseHelper helper = TapLicenseHelper.getInstance();
        instance.dlcManager.setCheckOnce(helper.checkOnce);
        instance.dlcManager.setPublicKey(helper.publicKey);
        instance.dlcManager.setInventoryCallback(helper.inventoryCallback);
        return instance;
    }

    /**
     * A licence confirmed within LicenseStore's dates passes at once; otherwise the store app
     * decides, and without a genuine store app the install or licence-error dialog leads to the
     * store page and the check runs again, so the game stays behind its dialog.
     */
    void check(Activity activity) {
        if (LicenseStore.isLicenseValid(activity)) {
            ActivityHolder.reportEvent("onsuccess");
            return;
        }
        if (service == null) {
            LoadingDialog.Listener openStore = new NoOpLicenseListener() {
                @Override
                public void onOpenStore(LoadingDialog dialog) {
                    openStorePage();
                    // service was fixed at construction, so this repeat check shows a dialog again
                    // unless LicenseStore now holds a valid licence.
                    check(activity);
                }

                @Override
                public void onError(LoadingDialog dialog) {
                    // The error dialog does not close itself on click, so onError dismisses it
                    // before taking the install button's path.
                    dialog.dismiss();
                    onOpenStore(dialog);
                }
            };
            if (serviceError instanceof InvalidSignatureException) {
                DialogHelper.showLicenseError(activity, openStore);
            } else {
                DialogHelper.showInstallDialog(activity, openStore);
            }
            return;
        }
        checkLicenseManager.showCheckingUI();
        DialogHelper.runInBackground(new Runnable() {
            @Override
            public void run() {
                // Runs on the io scheduler with connect set, so the service is bound here before
                // the blocking query; the answer goes to setLicensed.
                checkLicenseManager.setLicensed(ActivityHolder.getInstance().checkLicense(service, true), true);
            }
        });
    }

    void purchase(String sku) {
        dlcManager.purchaseSku(sku);
    }

    void query(String... skus) {
        dlcManager.querySkus(skus);
    }

    private void openStorePage() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_PAGE));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
