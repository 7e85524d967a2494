/*
 * Connects to a store app and verifies it. The constructor looks up the package named by
 * getPackageName, loads its icon and optional label, and throws NotInstalledException or
 * InvalidSignatureException unless the SHA-1 fingerprint of its first signing certificate equals
 * EXPECTED_SIGNATURE. connect binds the store's billing service and waits up to two seconds, and
 * isBillingSupported then asks that binder and waits up to two seconds for the callback, recording
 * license dates in LicenseStore on success. Both blocking methods throw on the main thread, and
 * disconnect unbinds so that a later connect binds again.
 */
package com.taptap.pay.sdk.library;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import billing.license.service.aidl.BillingCallback;
import billing.license.service.aidl.BillingService;

import com.taptap.pay.sdk.library.exception.ConnectionException;
import com.taptap.pay.sdk.library.exception.InvalidSignatureException;
import com.taptap.pay.sdk.library.exception.LauncherException;
import com.taptap.pay.sdk.library.exception.NotInstalledException;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

abstract class IabService {
    private ServiceConnection serviceConnection = null;
    /**
     * Compared exactly, case-sensitive, with the output of toHexDigits.
     */
    private static final String EXPECTED_SIGNATURE = "A9:99:C3:23:96:07:DC:BC:9C:7A:2B:49:52:4B:27:BA:14:BA:21:D5";

    /**
     * Response code that both the billing callback and the check activity use for success.
     */
    static final int RESULT_OK = 0;
    private BillingService billingService;
    protected Activity activity;
    private PackageManager packageManager;
    private Drawable icon = null;
    private CharSequence label;

    static final int RESULT_ALREADY_OWNED = 6;


    /**
     * Formats bytes as uppercase hex pairs joined by colons: {0x0A, 0xFF} gives "0A:FF".
     */
    private String toHexDigits(byte[] sig) {

        StringBuilder sb = new StringBuilder(2 * sig.length);
        for (int i = 0; i < sig.length; i++) {
            String b = Integer.toHexString(sig[i]);
            int length = b.length();

            if (length == 1) {
                b = "0" + b;
            }

            // toHexString sign-extends negative bytes, so byte -1 becomes "ffffffff" and only its
            // last two digits "ff" are kept.
            if (length > 2) {
                b = b.substring(length - 2, length);
            }

            sb.append(b.toUpperCase());

            if (i < (sig.length - 1)) {
                sb.append(':');
            }
        }
        return sb.toString();
    }

    /**
     * Only the first signer is checked, and any failure to read, parse or hash the certificate
     * returns false instead of throwing.
     */
    private boolean verifySignature(PackageInfo packageInfo) {
        Signature[] signatures;
        // API 28 and later expose signers through signingInfo; older releases use the signatures
        // array, which is filled only when the matching flag was requested in the constructor.
        if (Build.VERSION.SDK_INT >= 28) {
            signatures = packageInfo.signingInfo.getApkContentsSigners();
        } else {
            signatures = packageInfo.signatures;
        }
        if ((signatures == null) || (signatures.length == 0)) {
            return false;
        }


        byte[] certificate1 = signatures[0].toByteArray();

        ByteArrayInputStream byteStream = new ByteArrayInputStream(certificate1);

        CertificateFactory x509CertificateFactory = null;
        X509Certificate x509Certificate = null;
        try {
            x509CertificateFactory = CertificateFactory.getInstance("X.509");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null == x509CertificateFactory) {
            return false;
        }

        try {
            x509Certificate = (X509Certificate) x509CertificateFactory.generateCertificate(byteStream);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (null == x509Certificate) {
            return false;
        }
        String certFingerprint = null;
        try {
            certFingerprint = toHexDigits(MessageDigest.getInstance("SHA1").digest(x509Certificate.getEncoded()));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (CertificateEncodingException e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(certFingerprint)) {
            return false;
        }
        return TextUtils.equals(certFingerprint.trim(), EXPECTED_SIGNATURE);

    }

    /**
     * Subclasses' getPackageName runs here before their own fields are initialized, so it must not
     * depend on them.
     */
    public IabService(Activity activity) throws LauncherException {
        this.activity = activity;

        packageManager = activity.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // The certificate flag has to match the branch taken in verifySignature, or the signer
            // data it reads is absent.
            if (Build.VERSION.SDK_INT >= 28) {
                packageInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES | PackageManager.GET_META_DATA);
            } else {
                packageInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES | PackageManager.GET_META_DATA);
            }
            if (null != packageInfo) {
                icon = packageInfo.applicationInfo.loadIcon(packageManager);
                Bundle metaData = packageInfo.applicationInfo.metaData;
                // A package without a metadata bundle throws here after packageInfo is assigned,
                // so the catch still lets signature verification run and the label stays null.
                if (metaData.containsKey("taptap_sdk_label")) {
                    label = metaData.getCharSequence("taptap_sdk_label");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // getPackageInfo throws for a package that is not installed; the catch leaves packageInfo
        // null, which turns into NotInstalledException.
        if (packageInfo == null) {
            throw new NotInstalledException(getPackageName() + " not installed");
        }
        if (!verifySignature(packageInfo)) {
            throw new InvalidSignatureException("Signature Error");
        }
    }

    /**
     * Returns false without calling anything when connect has not succeeded.
     */
    public boolean isBillingSupported() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new RuntimeException("Must not called on main thread");
        }
        if (billingService != null) {
            // Starts at 1, not RESULT_OK, so a timeout or missing callback yields false.
            final AtomicInteger result = new AtomicInteger(1);
            final Object lock = new Object();
            try {
                billingService.checkBillingSupported(3, activity.getPackageName(), 0, new BillingCallback.Stub() {
                    @Override
                    public void onResult(int response) throws RemoteException {
                        result.set(response);
                        synchronized (lock) {
                            lock.notify();
                        }
                    }
                });
            } catch (RemoteException e) {
                throw new RuntimeException(e);
            }
            synchronized (lock) {
                try {
                    // The callback comes on a binder thread. If it fires before this wait begins,
                    // the notify is missed, but result is already set, so the answer is still
                    // correct after the full two seconds.
                    lock.wait(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            boolean success = result.get() == RESULT_OK;
            if (success) {
                // Same first-date and second-date rule as CheckLicenseManager.onActivityResult.
                long lastlic = LicenseStore.getLastLicenseDate(activity);
                if (lastlic == 0) {
                    LicenseStore.saveLicenseDate(activity);
                } else if (LicenseStore.getLastLicenseDateSecond(activity) == 0) {
                    LicenseStore.saveLicenseDateSecond(activity);
                }
            }
            return success;
        }
        return false;
    }

    /**
     * Returns true at once while both the connection and the binder are present; otherwise it
     * builds a new connection.
     */
    public boolean connect() throws LauncherException {
        if (serviceConnection != null && billingService != null) {
            return true;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new RuntimeException("Must not called on main thread");
        }

        final AtomicBoolean connected = new AtomicBoolean(false);

        final Object lock = new Object();

        // The lock is held across bindService and the wait. onServiceConnected needs the same lock
        // to notify, and it can take it only while wait has released it, so the notify can't slip
        // in before the wait starts.
        synchronized (lock) {
            serviceConnection = new ServiceConnection() {

                @Override
                public void onServiceConnected(ComponentName name,
                                               IBinder service) {
                    billingService = BillingService.Stub.asInterface(service);
                    connected.set(true);
                    synchronized (lock) {
                        lock.notify();
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    billingService = null;
                    synchronized (lock) {
                        lock.notify();
                    }
                }

            };


            Intent intent = new Intent();
            intent.setComponent(new ComponentName(this.getPackageName(), "com.play.taptap.service.InAppBillingService"));

            boolean ret;
            try {
                ret = activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
                // Exceptions thrown by bindService are turned into ConnectionException.
                throw new ConnectionException("can not connect to service of  " + getPackageName());
            }
            if (ret) {
                try {
                    // After the two-second timeout, the result reflects only whether
                    // onServiceConnected has run; the connection object stays set, so the binder
                    // can still arrive later.
                    lock.wait(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                // A refused bind clears the connection, so the next connect tries again.
                serviceConnection = null;
                connected.set(false);
            }
        }
        return connected.get();
    }

    /**
     * Does nothing when not bound, so repeated calls are harmless.
     */
    void disconnect() {
        Log.e("IabService", "destroy");
        if (serviceConnection != null) {
            activity.unbindService(serviceConnection);
            serviceConnection = null;
            billingService = null;
        }
    }

    public final Drawable getIcon() {
        return icon;
    }

    public final CharSequence getLabel() {
        return label;
    }

    public abstract String getPackageName();

    public abstract void openLicensePage();

}
