/*
 * Holds the shared loading state: one HTTP client, a memory cache, a disk cache, and a weak map
 * from each display target to its pending load. The load methods return RequestCreator builders
 * that read these fields directly. Before starting a load, a builder calls cancel and then
 * recordAction, so a new load for a target disposes the one it replaces.
 */
package app.image;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import app.common.core.reactive.Disposable;

import com.tds.common.net.Http;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;

public final class ImageLoader {
    final Http.Client downloader;
    final Context context;
    final MemoryCache memoryCache;
    final DiskCache diskCache;


    @SuppressLint("StaticFieldLeak")
    private static ImageLoader instance;

    /**
     * Keys are held weakly, so an entry disappears once its view or callback is garbage-collected.
     * Lookups use the key's equals and hashCode.
     */
    private final Map<Object, Disposable> targetActions;

    /**
     * Only the first call creates the loader, and it keeps the application context rather than the
     * caller's. Later calls ignore their argument.
     */
    public static ImageLoader getInstance(Context context) {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private ImageLoader(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null");
        }
        this.context = context;
        this.downloader = Http.getInstance().client();
        this.memoryCache = new MemoryCache(context);
        this.diskCache = new DiskCache(context);
        this.targetActions = new WeakHashMap<>();
    }

    /**
     * Removing the entry before disposing means a second cancel for the same target finds nothing
     * and does nothing.
     */
    public void cancel(Object requestTarget) {
        if (requestTarget == null) {
            return;
        }
        Disposable action = targetActions.remove(requestTarget);
        if (action != null) {
            action.dispose();
        }
    }

    /**
     * Storing the same action again is a no-op. A different action first disposes the target's
     * current one.
     */
    void recordAction(Object requestTarget, Disposable action) {
        if (targetActions.get(requestTarget) != action) {
            cancel(requestTarget);
            targetActions.put(requestTarget, action);
        }
    }

    public RequestCreator loadResource(int resId) {
        return new RequestCreator(this, null, resId);
    }

    RequestCreator load(Uri uri) {
        return new RequestCreator(this, uri, 0);
    }

    public RequestCreator loadFile(File file) {
        return load(file == null ? null : Uri.fromFile(file));
    }

    /**
     * A null or empty path becomes a null Uri, which into treats as having no source.
     */
    public RequestCreator loadPath(String path) {
        return load(TextUtils.isEmpty(path) ? null : Uri.parse(path));
    }

}
