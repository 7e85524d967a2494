/*
 * Receives the outcome of an image request made through RequestCreator.into(Callback).
 */
package app.image;

import android.graphics.Bitmap;

/**
 * Receives the result of RequestCreator.into(Callback) on the main thread.
 */
public interface Callback {
  void onSuccess(Bitmap result);

  void onError(Throwable e);
}
