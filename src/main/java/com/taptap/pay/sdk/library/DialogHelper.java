package com.taptap.pay.sdk.library;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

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
        LoadingDialog dialog = new LoadingDialog(activity, "tds_license_checking", null, null);
        dialog.show();
        if (listener != null) {
            listener.onCheckStarted();
        }
        return dialog;
    }

    /**
     * The button calls the listener's onError.
     */
    static LoadingDialog showLicenseError(Activity activity, final LoadingDialog.Listener listener) {
        final LoadingDialog[] dialog = new LoadingDialog[1];
        dialog[0] = new LoadingDialog(activity, "tds_license_error", "tds_license_error_button", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onError(dialog[0]);
            }
        });
        dialog[0].show();
        return dialog[0];
    }

    /**
     * The button calls the listener's onOpenStore, then closes the dialog.
     */
    static LoadingDialog showInstallDialog(Activity activity, final LoadingDialog.Listener listener) {
        final LoadingDialog[] dialog = new LoadingDialog[1];
        dialog[0] = new LoadingDialog(activity, "tds_license_install", "tds_license_install_button", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onOpenStore(dialog[0]);
                dialog[0].dismiss();
            }
        });
        dialog[0].show();
        return dialog[0];
    }
}
