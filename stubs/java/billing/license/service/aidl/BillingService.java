/*
 * Stand-in for the store app's billing service interface (an AIDL interface of the store app,
 * which can't be had here). Whatever binder it is given, it answers that nothing is paid for.
 */
package billing.license.service.aidl;

import android.os.IBinder;
import android.os.RemoteException;

public interface BillingService {
    /**
     * The answer of a store that finds no purchase: anything but 0 (RESULT_OK).
     */
    int RESULT_UNPAID = 1;

    void checkBillingSupported(int apiVersion, String packageName, int type, BillingCallback callback)
            throws RemoteException;

    abstract class Stub {
        public static BillingService asInterface(IBinder binder) {
            return new BillingService() {
                @Override
                public void checkBillingSupported(int apiVersion, String packageName, int type, BillingCallback callback)
                        throws RemoteException {
                    callback.onResult(RESULT_UNPAID);
                }
            };
        }
    }
}
