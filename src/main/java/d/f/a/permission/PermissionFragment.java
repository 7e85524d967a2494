/*
 * Headless fragment that relays lifecycle and result events to a PermissionCallbacks, by default a
 * new PermissionHandler. Each onStart attaches it to the callbacks again, so the handler holds the
 * current fragment. Requests are posted to the calling thread's Looper rather than run at once.
 */
package d.f.a.permission;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.os.Handler;

import java.util.Set;

public class PermissionFragment extends Fragment implements ShowListener {

    public static final String TAG = PermissionFragment.class.getSimpleName();
    private PermissionCallbacks permissionCallbacks;

    public PermissionFragment() {
        this(new PermissionHandler());
    }

    @SuppressLint("ValidFragment")
    public PermissionFragment(PermissionCallbacks callbacks) {
        this.permissionCallbacks = callbacks;
    }

    @Override
    public void attach() {
        permissionCallbacks.attachFragment(this);
    }

    public void dispatchRequest(final Set<String> permissions, final PermissionResultCallback callback, final Rationale rationale) {
        // Posting runs the request on a later loop turn, so a fragment transaction committed just
        // before has a chance to run first.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                permissionCallbacks.requestPermissions(permissions, callback, rationale);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        permissionCallbacks.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionCallbacks.onPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onStart() {
        super.onStart();
        attach();
    }
}
