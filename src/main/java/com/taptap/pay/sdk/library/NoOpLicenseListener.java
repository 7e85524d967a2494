/*
 * Implements every LoadingDialog.Listener method with an empty body, so callers such as DLCManager
 * can subclass it and override only the event they need.
 */
package com.taptap.pay.sdk.library;

class NoOpLicenseListener implements LoadingDialog.Listener {
    @Override
    public void onCheckStarted() {

    }

    @Override
    public void onOrderStarted(LoadingDialog instance) {

    }

    @Override
    public void onOrderFinished(LoadingDialog instance) {

    }

    @Override
    public void onOpenStore(LoadingDialog instance) {

    }

    @Override
    public void onError(LoadingDialog instance) {

    }
}
