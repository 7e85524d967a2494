/*
 * Creates the licence dialogs and hands blocking work to the io scheduler. The dialogs are shown
 * from the caller's thread, so callers must be on the main thread. handler is bound to the main
 * looper so background work can post UI steps back to it.
 */
package com.taptap.pay.sdk.library;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import app.common.core.reactive.schedulers.Schedulers;

/**
 * Shows the licence check's dialogs on the main thread and runs its blocking work off it.
 */
final class DialogHelper {
    static final Handler handler = new Handler(Looper.getMainLooper());

    static void runInBackground(Runnable task) {
        Schedulers.io().execute(task);
    }

    static LoadingDialog showLoading(Activity activity, LoadingDialog.Listener listener) {
        // A null button name makes a loading dialog that shows its progress bar and no button, so
        // the user cannot close it.
        LoadingDialog dialog = new LoadingDialog(activity, "tds_license_checking", null, null);
        dialog.show();
        // onCheckStarted runs after show, so the listener sees the dialog already on screen; a
        // null listener is skipped.
        if (listener != null) {
            listener.onCheckStarted();
        }
        return dialog;
    }

    /**
     * The button calls the listener's onError.
     */
    static LoadingDialog showLicenseError(Activity activity, LoadingDialog.Listener listener) {
        LoadingDialog dialog = new LoadingDialog(activity, "tds_license_error", "tds_license_error_button", listener);
        dialog.show();
        return dialog;
    }

    /**
     * The button calls the listener's onOpenStore, then closes the dialog.
     */
    static LoadingDialog showInstallDialog(Activity activity, LoadingDialog.Listener listener) {
        LoadingDialog dialog = new LoadingDialog(activity, "tds_license_install", LoadingDialog.INSTALL_BUTTON, listener);
        dialog.show();
        return dialog;
    }
}
