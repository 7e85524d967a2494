/*
 * Keeps one process-wide record of the game's current activity and of the managers that take its
 * activity results. attach must run first: it replaces the activity reference, clears the licence
 * check manager, stores the DLC manager and adds the result fragment once per activity. The caller
 * then sets checkLicenseManager. Results arrive on that fragment and are routed by the pending
 * check's request code.
 */
package com.taptap.pay.sdk.library;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;

import app.sdk.common.log.LogManager;

import com.taptap.pay.sdk.library.exception.LauncherException;

import d.f.a.i.logging.LogTypes;

import java.lang.ref.WeakReference;

/**
 * The game's activity and a headless fragment in it that receives the store's activity results
 * and hands them to the licence check, while its check activity is pending, or else to the DLC
 * manager, by request code.
 */
final class ActivityHolder {
    private static final ActivityHolder INSTANCE = new ActivityHolder();
    private static final String FRAGMENT_TAG = "tds_license_results";
    /**
     * Held weakly so the holder does not keep a finished activity alive; getActivity returns null
     * once it is collected.
     */
    private WeakReference<Activity> activity = new WeakReference<>(null);
    CheckLicenseManager checkLicenseManager;
    private DLCManager dlcManager;

    static ActivityHolder getInstance() {
        return INSTANCE;
    }

    void attach(Activity activity, DLCManager dlcManager) {
        this.activity = new WeakReference<>(activity);
        // Cleared so a check manager from an earlier activity cannot take this activity's results;
        // LicenseManager sets it again when it has a service.
        this.checkLicenseManager = null;
        this.dlcManager = dlcManager;
        FragmentManager manager = activity.getFragmentManager();
        // The tag lookup keeps a single result fragment per activity when attach runs again, and
        // commitNowAllowingStateLoss adds it synchronously, so getFragment finds it at once, even
        // after state was saved.
        if (manager.findFragmentByTag(FRAGMENT_TAG) == null) {
            manager.beginTransaction().add(new ResultFragment(), FRAGMENT_TAG).commitNowAllowingStateLoss();
        }
    }

    Activity getActivity() {
        return activity.get();
    }

    Fragment getFragment() {
        Activity current = getActivity();
        return current == null ? null : current.getFragmentManager().findFragmentByTag(FRAGMENT_TAG);
    }

    Fragment getResultHost() {
        return getFragment();
    }

    /**
     * Asks the store's billing service whether the game is paid for; blocks, so not on the main
     * thread. connect binds the service first.
     */
    boolean checkLicense(IabService service, boolean connect) {
        try {
            // Short-circuits in order: a null service fails, connect runs only when asked, and
            // billing support is queried only after a successful connect; a LauncherException from
            // either call also yields false.
            return service != null && (!connect || service.connect()) && service.isBillingSupported();
        } catch (LauncherException e) {
            return false;
        }
    }

    /**
     * Writes the event to the licence log; "onsuccess" also tells the game's licence callback.
     */
    static void reportEvent(String event) {
        LogManager.getLogger(LogTypes.LICENSE_LOG).write("license", event);
        TapLicenseCallback callback = TapLicenseHelper.getInstance().licenseCallback;
        if ("onsuccess".equals(event) && callback != null) {
            callback.onLicenseSuccess();
        }
    }

    public static class ResultFragment extends Fragment {
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            CheckLicenseManager check = INSTANCE.checkLicenseManager;
            // A result goes to the check only while it is launching and its request code matches;
            // every other result falls through to the DLC manager.
            if (check != null && check.isLaunching() && requestCode == check.getRequestCode()) {
                check.onActivityResult(requestCode, resultCode, data);
            } else if (INSTANCE.dlcManager != null) {
                INSTANCE.dlcManager.handleActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
