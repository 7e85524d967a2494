/*
 * Turns the main thread into an Executor, so Single.observeOn can deliver results on the UI
 * thread.
 */
package app.common.core.reactive.android.schedulers;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class AndroidSchedulers {

    public static Executor mainThread() {
        // Each call makes a new Handler. Posting queues the task behind pending main-thread work,
        // even when the caller is already on the main thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        return new Executor() {
            @Override
            public void execute(Runnable command) {
                handler.post(command);
            }
        };
    }
}
