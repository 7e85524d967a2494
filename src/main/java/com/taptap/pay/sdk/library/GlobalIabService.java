/*
 * Store service with a fixed package name, used for the signature lookup, the service binding and
 * the check intent. openLicensePage opens the host app's store page with a license flag,
 * restricted to that package and started in a new task.
 */
package com.taptap.pay.sdk.library;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.taptap.pay.sdk.library.exception.LauncherException;

class GlobalIabService extends IabService {

    public GlobalIabService(Activity activity) throws LauncherException {
        super(activity);
    }

    /**
     * The IabService constructor calls this, so it returns a literal rather than reading instance
     * fields.
     */
    @Override
    public String getPackageName() {
        return "com.taptap.global";
    }

    @Override
    public void openLicensePage() {

        Intent intent = new Intent();
        intent.setData(Uri.parse("storeapp://app.example/app?identifier=" + activity.getPackageName() + "&license=yes"));
        intent.setPackage(getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
