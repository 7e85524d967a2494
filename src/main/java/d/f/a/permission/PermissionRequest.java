/*
 * Builder that collects permissions, an optional rationale and a callback, then hands the request
 * to a headless PermissionFragment that is found or added by tag. Reusing the tagged fragment lets
 * repeated requests on one activity share one handler.
 */
package d.f.a.permission;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Build;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class PermissionRequest {
    private Set<String> permissions;
    private PermissionResultCallback callback;
    private Rationale rationale;
    private Activity activity;

    public PermissionRequest(Activity activity) {
        this.activity = activity;
    }

    public PermissionRequest(Fragment fragment) {
        // Only the host activity is kept; a fragment with no activity yields null, and request
        // then does nothing.
        this.activity = fragment.getActivity();
    }

    @Deprecated
    private void requestInFragment(Activity activity) {
        FragmentManager manager = activity.getFragmentManager();
        PermissionFragment fragment = (PermissionFragment) manager.findFragmentByTag(PermissionFragment.TAG);
        if (fragment == null) {
            fragment = new PermissionFragment();
            // attach binds the handler to this fragment before the transaction, and onStart binds
            // it again later.
            if (!activity.isFinishing()) {
                fragment.attach();
            }
            // From API 24 the add commits synchronously; before that it runs later, and the posted
            // dispatch allows for this.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                manager.beginTransaction().add(fragment, PermissionFragment.TAG).commitNowAllowingStateLoss();
            } else {
                manager.beginTransaction().add(fragment, PermissionFragment.TAG).commitAllowingStateLoss();
            }
        }
        fragment.dispatchRequest(permissions, callback, rationale);
    }

    public PermissionRequest setRationale(Rationale rationale) {
        this.rationale = rationale;
        return this;
    }

    public PermissionRequest setRationaleText(String title, String content) {
        // The confirm text is fixed to the same default label the handler uses.
        this.rationale = new Rationale(title, content, "去开启");
        return this;
    }

    public PermissionRequest permissions(String... permissions) {
        // Duplicates collapse, and the order is lost in the set.
        this.permissions = new HashSet<>(Arrays.asList(permissions));
        return this;
    }

    public void request(PermissionResultCallback callback) {
        this.callback = callback;
        if (activity != null) {
            requestInFragment(activity);
        }
    }
}
