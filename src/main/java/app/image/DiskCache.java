/*
 * Stores one file per key in an "image" folder under the app's cache directory. It writes through
 * a temporary file, so a key's file only appears once its content is complete.
 */
package app.image;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * Files under the app's cache folder, one a key.
 */
class DiskCache {
  private final File directory;

  interface CacheFileCallback {
    /**
     * Writes the content into file; false keeps nothing.
     */
    boolean write(File file) throws IOException;
  }

  DiskCache(Context context) {
    // The folder is only created by the first save.
    directory = new File(context.getCacheDir(), "image");
  }

  /**
   * The content is written to a temporary file first, so a failed write leaves no entry.
   */
  void save(String key, CacheFileCallback callback) throws IOException {
    if (!directory.isDirectory() && !directory.mkdirs()) {
      throw new IOException("cannot create " + directory);
    }
    // Keys become file names, so they must be valid file names; ImageUtils.hash produces such
    // keys.
    File temp = new File(directory, key + ".tmp");
    try {
      if (callback.write(temp) && !temp.renameTo(new File(directory, key))) {
        throw new IOException("cannot store " + key);
      }
    } finally {
      // Runs in every case: after a successful rename there is no temporary file left, and after a
      // refused or failed write the partial file is removed.
      temp.delete();
    }
  }

  /**
   * Null when nothing is stored under key.
   */
  File getFile(String key) {
    File file = new File(directory, key);
    return file.isFile() ? file : null;
  }
}
