/*
 * Keeps decoded bitmaps in an LruCache keyed by the hashed request keys that RequestCreator
 * builds. The cache is sized by ImageUtils.calculateMemoryCacheSize, and when the total is
 * exceeded the least recently used entries are evicted.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 内存缓存
 */
class MemoryCache {
    private final LruCache<String, Bitmap> lruCache;
    MemoryCache(Context context){
        int maxMemory = ImageUtils.calculateMemoryCacheSize(context);
        lruCache = new LruCache<String, Bitmap>(maxMemory) {
            @Override
            protected Bitmap create(String key) {
                return super.create(key);
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                super.entryRemoved(evicted, key, oldValue, newValue);
            }

            @Override
            protected int sizeOf(String key, Bitmap value) {
                return ImageUtils.getBitmapBytes(value);
            }
        };
    }

    Bitmap get(String key) {
        return lruCache.get(key);
    }

    void put(String key, Bitmap bitmap) {
        lruCache.put(key, bitmap);
    }

}
