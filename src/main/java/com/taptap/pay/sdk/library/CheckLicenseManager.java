/*
 * Runs the license check for the activity held by ActivityHolder and reacts to its outcome. The
 * constructor registers lifecycle callbacks, and each time that activity resumes,
 * ActivityHolder.checkLicense runs on a background thread and its result goes to setLicensed. A
 * positive result dismisses the loading dialog, brings the host task to the front and tears down
 * the service binding, the callbacks and the receiver. A negative result, handled on
 * DialogHelper.handler, launches the store's check activity for a result, or shows a license error
 * whose action opens the license page and waits for the purchases-updated broadcast. The host must
 * forward onActivityResult here; state keeps the resume that follows a result from starting a
 * second check.
 */
package com.taptap.pay.sdk.library;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;

import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

class CheckLicenseManager {
    /**
     * Store connection used to build intents and open the license page; finishService and
     * createCheckIntent tolerate null here.
     */
    private final IabService service;
    /**
     * Extra read from the check activity's result; when it is missing, the default 6 is not
     * RESULT_OK, so the result counts as a failure.
     */
    private static final String RESPONSE_CODE_KEY = "RESPONSE_CODE";

    /**
     * Set by showCheckingUI and cleared by dismissDialog, so a second dismiss does nothing.
     */
    private LoadingDialog loadingDialog = null;

    /**
     * Chosen again on every launch; onActivityResult ignores results carrying any other code.
     */
    private int requestCode;
    /**
     * Set before a background check is queued and cleared when it ends, so resumes and broadcasts
     * that arrive meanwhile start no second check.
     */
    private boolean busy;
    /**
     * Latest outcome; onActivityDestroyed reads it to decide whether to tear everything down.
     */
    private final AtomicBoolean licensed = new AtomicBoolean(false);

    /**
     * NONE is idle, LAUNCHING runs from startActivityForResult until the result arrives, and
     * RESULT runs from the result until the next resume of the host.
     */
    private int state;
    private static final int STATE_NONE = 0;
    private static final int STATE_LAUNCHING = 1;
    private static final int STATE_RESULT = 2;

    /**
     * Listened for only while the checking UI is up: showCheckingUI registers the receiver and
     * finishService removes it.
     */
    private final IntentFilter filter = new IntentFilter("com.taptap.vending.billing.PURCHASES_UPDATED");
    /**
     * Keeps registration and unregistration paired, so the receiver is registered at most once.
     */
    private boolean receiverRegistered = false;
    /**
     * Re-runs the license check each time the purchases-updated broadcast arrives while the
     * checking UI is waiting. A success finishes the flow, and a failure goes back through
     * setLicensed(false), which relaunches the check activity or shows the error again.
     */
    private final BroadcastReceiver licenseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (busy) return;
            busy = true;
            DialogHelper.runInBackground(new Runnable() {
                @Override
                public void run() {
                    boolean result = ActivityHolder.getInstance().checkLicense(service, true);
                    Log.i("CheckLicenseManager", "receive broadcast receiver " + result);
                    if (result) {
                        licensed.set(true);
                        setLicensed(true, false);
                    } else {
                        licensed.set(false);
                        setLicensed(false, false);
                    }
                    // setLicensed only posts its UI work, so busy may clear before that work has
                    // run on the main thread.
                    busy = false;
                }
            });
        }
    };
    /**
     * Only the destroy and resume events act; the remaining overrides exist because the interface
     * requires them.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            Log.i("CheckLicenseManager", "onActivityDestroyed");
            // Teardown happens only after a positive check, so an unlicensed host keeps its
            // binding, callbacks and receiver.
            if (licensed.get()) {
                finishService(activity);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityResumed(final Activity activity) {
            // Other activities of the same application never trigger a check.
            if (activity == ActivityHolder.getInstance().getActivity()) {
                // Android delivers onActivityResult before onResume. onActivityResult sets
                // STATE_RESULT, and this branch uses up that one resume and resets to NONE, so the
                // returning result isn't followed by a fresh check.
                if (state == STATE_LAUNCHING) {
                    return;
                } else if (state == STATE_RESULT) {
                    state = STATE_NONE;
                    return;
                }
                if (busy) {
                    return;
                }
                busy = true;
                DialogHelper.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        boolean result = ActivityHolder.getInstance().checkLicense(service, true);
                        // A failed check leads into setLicensed(false), which launches the check
                        // activity again.
                        setLicensed(result, false);
                        busy = false;
                    }
                });
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }
    };


    /**
     * Requires ActivityHolder to already hold an activity; the callbacks go on its Application and
     * are removed in finishService only when that same activity is passed.
     */
    CheckLicenseManager(IabService service) {
        this.service = service;
        ActivityHolder.getInstance().getActivity().getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }


    /**
     * Sets STATE_LAUNCHING before starting so that resumes in between are ignored; if the start
     * throws, state returns to NONE so the next resume retries.
     */
    private void launchCheckActivity(Fragment fragment, Intent intent) {
        state = STATE_LAUNCHING;
        // nextInt(1000) yields a code from 0 to 999.
        requestCode = new Random().nextInt(1000);
        try {
            fragment.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
            state = STATE_NONE;
        }
    }

    /**
     * The service is disconnected and the callbacks removed only for the held activity, but the
     * receiver is unregistered from whatever activity is passed; errors from unregisterReceiver
     * are logged and dropped.
     */
    private void finishService(Activity activity) {
        Log.i("CheckLicenseManager", "finishService");
        if (activity == ActivityHolder.getInstance().getActivity()) {
            if (service != null) {
                service.disconnect();
            }
            activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        }
        if (receiverRegistered) {
            receiverRegistered = false;
            Log.i("CheckLicenseManager", "unregister receiver");
            try {
                activity.unregisterReceiver(licenseReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Targets the check action in the store package when a service is present, and passes API
     * version 3, the host package name and RESULT_OK (0) as wakeUp.
     */
    private Intent createCheckIntent(Activity activity) {

        Intent intent = new Intent();
        intent.setAction("com.play.taptap.billing.CheckLicenseAct");
        if (service != null) {
            intent.setPackage(service.getPackageName());
        }
        intent.putExtra("apiVersion", 3);
        intent.putExtra("packageName", activity.getPackageName());
        intent.putExtra("wakeUp", IabService.RESULT_OK);
        return intent;
    }

    /**
     * Moves the host's task, with the home stack, back in front of the store screens once
     * licensing succeeds.
     */
    private void bringTaskToFront() {
        int tid = ActivityHolder.getInstance().getActivity().getTaskId();
        ActivityManager am = (ActivityManager) ActivityHolder.getInstance().getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            am.moveTaskToFront(tid, ActivityManager.MOVE_TASK_WITH_HOME);
        }
    }

    /**
     * b is the license outcome, and success marks a result coming from the check activity, which
     * alone reports the "onsuccess" event. It can run off the main thread: the dialog and launch
     * work is posted to DialogHelper.handler, while finishService runs on the caller's thread.
     */
    void setLicensed(final boolean b, boolean success) {
        // Resetting the state first means that a resume after this call is handled as a normal
        // check, not as a pending launch or result.
        state = CheckLicenseManager.STATE_NONE;
        licensed.set(b);
        if (b) {
            if (success) {
                ActivityHolder.reportEvent("onsuccess");
            }
            DialogHelper.handler.post(new Runnable() {
                @Override
                public void run() {
                    dismissDialog();
                    bringTaskToFront();
                }
            });
            finishService(ActivityHolder.getInstance().getActivity());
        } else {
            DialogHelper.handler.post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = createCheckIntent(ActivityHolder.getInstance().getActivity());
                    // If no activity resolves the check intent, the error dialog is shown instead.
                    // Its action shows the loading UI, registers the receiver and opens the
                    // license page, so a later purchases-updated broadcast re-runs the check.
                    List<ResolveInfo> adList = ActivityHolder.getInstance().getActivity().getPackageManager().queryIntentActivities(intent, 0);
                    if (adList != null && adList.size() > 0) {
                        launchCheckActivity(ActivityHolder.getInstance().getFragment(), intent);
                    } else {
                        DialogHelper.showLicenseError(ActivityHolder.getInstance().getActivity(), new NoOpLicenseListener() {
                            @Override
                            public void onError(LoadingDialog dialog) {
                                dialog.dismiss();
                                showCheckingUI();
                                service.openLicensePage();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Request code of the latest launch; 0 before any launch.
     */
    int getRequestCode() {
        return requestCode;
    }

    boolean isLaunching() {
        return state == STATE_LAUNCHING;
    }

    void dismissDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * STATE_RESULT is set even for an unmatched request code, so the next resume of the host is
     * skipped either way.
     */
    void onActivityResult(int requestCode, int responseCode, final Intent intent) {
        Log.i("CheckLicenseManager", "onActivityResult");
        state = CheckLicenseManager.STATE_RESULT;
        dismissDialog();
        if (requestCode == this.requestCode) {

            // Both checks must pass: responseCode RESULT_OK with an extra of 0 is valid, while
            // RESULT_OK with the extra missing reads the default 6 and fails.
            boolean isValid = (responseCode == Activity.RESULT_OK) && (intent.getIntExtra(RESPONSE_CODE_KEY, 6) == IabService.RESULT_OK);
            final Activity activity = ActivityHolder.getInstance().getActivity();
            if (isValid) {
                // The first success stores last_license_date; a later success fills
                // last_license_date_second only while it is unset, so this code never overwrites
                // either date once set.
                long lastlic = LicenseStore.getLastLicenseDate(activity);
                Activity activity1 = ActivityHolder.getInstance().getActivity();
                if (lastlic == 0) {
                    LicenseStore.saveLicenseDate(activity1);
                } else if (LicenseStore.getLastLicenseDateSecond(activity1) == 0) {
                    LicenseStore.saveLicenseDateSecond(ActivityHolder.getInstance().getActivity());
                }

                setLicensed(true, true);
            } else {
                DialogHelper.showLicenseError(activity, new NoOpLicenseListener() {
                    @Override
                    public void onError(LoadingDialog dialog) {
                        dialog.dismiss();
                        showCheckingUI();
                        service.openLicensePage();
                    }
                });
            }
        }
    }

    /**
     * Each call replaces loadingDialog with a new dialog, while the receiver is registered only on
     * the first call until finishService clears the flag.
     */
    void showCheckingUI() {
        Log.i("CheckLicenseManager", "showCheckingUI");
        loadingDialog = DialogHelper.showLoading(ActivityHolder.getInstance().getActivity(), null);
        if (!receiverRegistered) {
            receiverRegistered = true;
            Log.i("CheckLicenseManager", "register receiver");
            ActivityHolder.getInstance().getActivity().registerReceiver(licenseReceiver, filter);
        }
    }
}
