/*
 * Tracks the app's current activity through lifecycle callbacks. The callbacks are registered with
 * the Application on the first call to track, and later calls only replace the current activity.
 * getInstance reads the current activity each time it is subscribed. Until track has been called,
 * every subscription fails.
 */
package app.common.core.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import app.common.core.reactive.Single;
import app.common.core.reactive.SingleObserver;

import java.lang.ref.WeakReference;

/**
 * The app's resumed activity, followed from the first activity handed to track.
 */
public final class ActivityProvider {
    /**
     * Weak, so an activity held here can still be garbage collected after it is gone.
     */
    private static WeakReference<Activity> current = new WeakReference<>(null);
    private static boolean tracking;

    public static synchronized void track(Activity activity) {
        // Set before the check, so a repeated call still updates the current activity even though
        // no second set of callbacks is registered.
        current = new WeakReference<>(activity);
        if (tracking) {
            return;
        }
        tracking = true;
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity resumed) {
                // Pausing or stopping does not clear the activity; it stays current until another
                // activity resumes or it is destroyed.
                current = new WeakReference<>(resumed);
            }

            @Override
            public void onActivityDestroyed(Activity destroyed) {
                // Cleared only if the destroyed activity is still the current one, so the
                // destruction of a background activity leaves the resumed one in place.
                if (current.get() == destroyed) {
                    current = new WeakReference<>(null);
                }
            }

            @Override
            public void onActivityCreated(Activity created, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity started) {
            }

            @Override
            public void onActivityPaused(Activity paused) {
            }

            @Override
            public void onActivityStopped(Activity stopped) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    /**
     * Emits the resumed activity, or an error when there is none.
     */
    public static Single<Activity> getInstance() {
        return Single.create(new Single.SingleOnSubscribe<Activity>() {
            @Override
            public void subscribe(SingleObserver<? super Activity> emitter) {
                // Read at subscribe time, so a Single made early reports the activity current when
                // it finally runs.
                Activity activity = current.get();
                if (activity == null) {
                    emitter.onError(new IllegalStateException("no resumed activity"));
                } else {
                    emitter.onSuccess(activity);
                }
            }
        });
    }
}
