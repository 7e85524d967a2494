/*
 * Stand-in for the store app's billing callback interface (an AIDL interface of the store app,
 * which can't be had here).
 */
package billing.license.service.aidl;

import android.os.Binder;
import android.os.RemoteException;

public interface BillingCallback {
    void onResult(int response) throws RemoteException;

    abstract class Stub extends Binder implements BillingCallback {
    }
}
