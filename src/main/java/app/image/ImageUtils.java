/*
 * Helpers for the image package: cache keys, a main-thread check and cache sizing.
 */
package app.image;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import app.util2.SystemUtils;

import java.nio.charset.StandardCharsets;

class ImageUtils {

  /**
   * A file-name-safe key for a source or request: the MD5 of its text.
   */
  static String hash(String resource) {
    return SystemUtils.md5(resource.getBytes(StandardCharsets.UTF_8));
  }

  static void assertMainThread() {
    // A thread without a Looper returns null here and also fails the check.
    if (Looper.myLooper() != Looper.getMainLooper()) {
      throw new IllegalStateException("Method call should happen from the main thread.");
    }
  }

  /**
   * An eighth of the app's memory class, in bytes.
   */
  static int calculateMemoryCacheSize(Context context) {
    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    // For example, a memory class of 256 MB gives 256 × 1024 × 1024 / 8 = 33,554,432 bytes.
    return am.getMemoryClass() * 1024 * 1024 / 8;
  }

  /**
   * In bytes, as calculateMemoryCacheSize.
   */
  static int getBitmapBytes(Bitmap bitmap) {
    return bitmap.getByteCount();
  }
}
