/*
 * Builds a non-cancelable dialog from the tds_license_dialog style and layout, looked up by name
 * through ResourceResolver, with its message taken from a named string. Whether button is null
 * picks the mode: a progress bar alone, or a button whose click reaches the listener by button
 * name.
 */
package com.taptap.pay.sdk.library;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * The licence check's dialog: a message, and either a progress bar (loading) or a button that
 * tells the listener.
 */
class LoadingDialog extends Dialog {

    interface Listener {
        void onCheckStarted();

        void onOrderStarted(LoadingDialog instance);

        void onOrderFinished(LoadingDialog instance);

        void onOpenStore(LoadingDialog instance);

        void onError(LoadingDialog instance);
    }

    static final String INSTALL_BUTTON = "tds_license_install_button";

    /**
     * button is the name of the button's string, or null for a loading dialog. The install
     * button calls the listener's onOpenStore and closes the dialog; any other calls its onError.
     */
    LoadingDialog(Activity activity, String message, final String button, final Listener listener) {
        super(activity, ResourceResolver.getStyleId(activity, "tds_license_dialog"));
        // Back presses and outside taps leave it up; only the button's handling or a caller's
        // dismiss closes it.
        setCancelable(false);
        setContentView(ResourceResolver.getLayoutId(activity, "tds_license_dialog"));
        ((TextView) findViewById(ResourceResolver.getViewId(activity, "tds_license_message")))
                .setText(ResourceResolver.getString(activity, message));
        Button action = findViewById(ResourceResolver.getViewId(activity, "tds_license_button"));
        View progress = findViewById(ResourceResolver.getViewId(activity, "tds_license_progress"));
        if (button == null) {
            action.setVisibility(View.GONE);
        } else {
            progress.setVisibility(View.GONE);
            action.setText(ResourceResolver.getString(activity, button));
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Matched by string value, so any caller passing this name gets install
                    // behaviour; showLicenseError's "tds_license_error_button" goes to onError,
                    // and that dialog stays open until the listener dismisses it.
                    if (INSTALL_BUTTON.equals(button)) {
                        listener.onOpenStore(LoadingDialog.this);
                        dismiss();
                    } else {
                        listener.onError(LoadingDialog.this);
                    }
                }
            });
        }
    }
}
