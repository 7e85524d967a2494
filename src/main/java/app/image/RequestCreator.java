/*
 * Builds and runs a single image load for one view or callback. into first tries the memory cache.
 * On a miss it shows the placeholder and runs loadBitmap on the io scheduler, delivering the
 * result on the main thread. loadBitmap tries an app resource first, then a local file or the disk
 * cache, then downloads into the disk cache and reads that file back. Circle and rounded results
 * are redrawn into a new bitmap by transform, which stores them in the memory cache.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import app.util2.FileUtils;
import app.common.core.reactive.Disposable;
import app.common.core.reactive.Single;
import app.common.core.reactive.SingleObserver;
import app.common.core.reactive.android.schedulers.AndroidSchedulers;
import app.common.core.reactive.schedulers.Schedulers;
import app.util2.DensityUtils;

import com.tds.common.net.Http.Request;
import com.tds.common.net.Http.Response;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class RequestCreator {
  //Resource
  final ImageLoader manager;
  final Uri uri;
  final int resId;
  //Placeholder
  int placeholderRes = 0;
  Drawable placeholderDrawable;
  //Error image
  int errorRes = 0;
  Drawable errorDrawable;
  //Transformer
  int cornerRadius = 0;
  int targetWidth = 0;
  int targetHeight = 0;
  ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_INSIDE;
  boolean circle = false;

  RequestCreator(ImageLoader manager, Uri uri, int resId) {
    this.manager = manager;
    this.uri = uri;
    this.resId = resId;
  }

  /**
   * Depends only on the source, so requests for the same URL at different sizes share one
   * disk-cache file.
   */
  private String cacheKey() {
    return hash(uri != null ? uri.toString() : String.valueOf(resId));
  }

  private String requestKey() {
    String uniqueResKey = (uri != null ? uri.toString() : String.valueOf(resId));
    if (uri != null && targetWidth * targetHeight != 0) {
      uniqueResKey += "#W" + targetWidth + "#H" + targetHeight + "#S" + scaleType.ordinal();
      if (circle) {
        uniqueResKey += "#C";
      } else if(cornerRadius > 0) {
        uniqueResKey += "#R" + cornerRadius;
      }
    }
    return hash(uniqueResKey);
  }

  private String hash(String resource) {
    return ImageUtils.hash(resource);
  }

  /**
   * A bitmap that transform replaces and recycles stays out of the memory cache, so no other load
   * is handed it.
   */
  private void cacheUntransformed(Bitmap bitmap) {
    if (!circle && cornerRadius <= 0) {
      manager.memoryCache.put(requestKey(), bitmap);
    }
  }

  /**
   * The view is held weakly, so a pending load does not keep it alive. Both callbacks do nothing
   * once it is gone.
   */
  private Disposable createTarget(ImageView imageView) {
    final WeakReference<ImageView> viewRef = new WeakReference<>(imageView);
    return submit(new Callback() {
      @Override
      public void onSuccess(Bitmap result) {
        ImageView target = viewRef.get();
        if (target != null) {
          target.setImageBitmap(result);
        }
      }

      @Override
      public void onError(Throwable e) {
        ImageView target = viewRef.get();
        if (target != null) {
          if (errorRes != 0) {
            target.setImageResource(errorRes);
          } else if (errorDrawable != null) {
            target.setImageDrawable(errorDrawable);
          }
        }
      }
    });
  }

  /**
   * The load runs on the io scheduler and its callbacks run on the main thread. Each emission is
   * checked against isDisposed, so a load cancelled through ImageLoader.cancel reports nothing.
   */
  private Disposable submit(Callback callback) {
    return Single.create(new Single.SingleOnSubscribe<Bitmap>() {
              @Override
              public void subscribe(SingleObserver<? super Bitmap> e) {
                try {
                  Bitmap result = loadBitmap();
                  // A source that does not decode is an error, so the error image shows.
                  if (result == null) {
                    throw new IOException("cannot decode the image");
                  }
                  if (!e.isDisposed()) {
                    // transform also runs on the io thread, before the result is delivered.
                    e.onSuccess(transform(result));
                    e.onComplete();
                  }
                } catch (IOException exception) {
                  if (!e.isDisposed()) {
                    e.onError(exception);
                  }
                }
              }
            }
    ).subscribeOn(Schedulers.io()
    ).observeOn(AndroidSchedulers.mainThread()
    ).subscribe(new SingleObserver<Bitmap>() {
      @Override
      public void onComplete() {

      }

      @Override
      public void onSuccess(Bitmap t) {
        callback.onSuccess(t);
      }

      @Override
      public void onError(Throwable e) {
        callback.onError(e);
      }
    });
  }


  public RequestCreator errorRes(int resId) {
    this.errorRes = resId;
    return this;
  }

  public RequestCreator errorDrawable(Drawable drawable) {
    this.errorDrawable = drawable;
    return this;
  }


  public void into(ImageView imageView) {
    ImageUtils.assertMainThread();
    // With no source there is nothing to load, so the error image is set right away and nothing is
    // recorded for the view.
    if (uri == null && resId == 0) {
      if (errorRes != 0) {
        imageView.setImageResource(errorRes);
      } else if (errorDrawable != null) {
        imageView.setImageDrawable(errorDrawable);
      }
      return;
    }
    // This cancels before the cache lookup so an older pending load for this view cannot later
    // overwrite the cached bitmap set below.
    manager.cancel(imageView);
    Bitmap result = manager.memoryCache.get(requestKey());
    if (result != null) {
      imageView.setImageBitmap(result);
      return;
    }
    // The placeholder is shown only on a cache miss.
    if (placeholderRes != 0) {
      imageView.setImageResource(placeholderRes);
    } else if (placeholderDrawable != null) {
      imageView.setImageDrawable(placeholderDrawable);
    }
    // submit subscribes at once. Recording the disposable lets the next into or cancel for this
    // view stop it.
    final Disposable target = createTarget(imageView);
    manager.recordAction(imageView, target);
  }

  public void into(Callback callback) {
    ImageUtils.assertMainThread();
    if (callback == null) {
      return;
    }
    if (uri == null && resId == 0) {
      callback.onError(new Exception("uri == null && resId == 0"));
      return;
    }
    // The callback object itself is the map key, so passing the same callback again cancels its
    // earlier load.
    manager.cancel(callback);
    Bitmap result = manager.memoryCache.get(requestKey());
    if (result != null) {
      callback.onSuccess(result);
      return;
    }
    final Disposable target = submit(callback);
    manager.recordAction(callback, target);
  }

  public RequestCreator placeholderRes(int resId) {
    this.placeholderRes = resId;
    return this;
  }

  public RequestCreator placeholderDrawable(Drawable drawable) {
    this.placeholderDrawable = drawable;
    return this;
  }

  public RequestCreator cornerRadiusDp(float value) {
    // Converts dp to pixels and then applies the same clamping as cornerRadius.
    return cornerRadius(DensityUtils.dpToPx(manager.context, value));
  }

  public RequestCreator cornerRadius(int radiusPx) {
    // Negative values become 0, which means no rounding.
    this.cornerRadius = Math.max(0, radiusPx);
    return this;
  }

  /**
   * A scaled decode happens only when both sizes are non-zero. Otherwise loadFromDisk decodes the
   * file at full size.
   */
  public RequestCreator resize(int targetWidth, int targetHeight, ImageView.ScaleType scaleType) {
    this.targetWidth = targetWidth;
    this.targetHeight = targetHeight;
    this.scaleType = scaleType;
    return this;
  }

  public RequestCreator circleCrop(boolean circle) {
    this.circle = circle;
    return this;
  }

  private Bitmap loadBitmap() throws IOException {
    // A resource is decoded at full size, with resize ignored. Only a failed decode falls through
    // to the URI paths.
    if (resId != 0) {
      Bitmap resultBitmap = BitmapFactory.decodeResource(manager.context.getResources(), resId);
      if (resultBitmap != null) {
        cacheUntransformed(resultBitmap);
        return resultBitmap;
      }
    }

    Bitmap bitmap = loadFromDisk();
    if (bitmap != null) {
      return bitmap;
    }

    return downloadFromNetwork();
  }

  /**
   * The body is saved under cacheKey and then read back through loadFromDisk, so downloaded and
   * cached images are decoded and scaled the same way. The response is closed even if saving
   * throws.
   */
  private Bitmap downloadFromNetwork() throws IOException {
    Request request = new Request.Builder().url(uri.toString()).build();
    Response response = null;
    try {
      response = manager.downloader.newCall(request).execute();
      final Response finalResponse =  response;
      manager.diskCache.save(cacheKey(), new DiskCache.CacheFileCallback() {
        @Override
        public boolean write(File file) throws IOException {
          FileUtils.writeToFile(finalResponse.body().byteStream(), file);
          return true;
        }
      });
      return loadFromDisk();
    } finally {
      if (response != null) {
        response.close();
      }
    }
  }

  private Bitmap loadFromDisk() throws IOException {
    File file;
    // file URIs are read in place and never copied into the disk cache.
    if ("file".equals(uri.getScheme())) {
      file = new File(uri.getPath());
    } else {
      // Other URIs look up the cached download, and the result may be null when nothing is cached
      // yet.
      file = manager.diskCache.getFile(cacheKey());
    }
    Bitmap resultBitmap = null;
    if (file != null) {
      if (targetWidth * targetHeight == 0) {
        resultBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
      } else {
        resultBitmap = decodeScaled(file);
      }
      if (resultBitmap != null)
        cacheUntransformed(resultBitmap);
    }
    return resultBitmap;
  }

  /**
   * Decodes in three steps: a bounds-only pass, a power-of-two sampled decode, then an exact
   * scale. For a 4000x3000 image at 400x400 CENTER_CROP, the expected size is 533x400, the sample
   * size is 4 so 1000x750 is decoded, and that is scaled to 533x400.
   */
  private Bitmap decodeScaled(File file) {
    if (file == null || !file.exists()) {
      return null;
    }
    BitmapFactory.Options opt = new BitmapFactory.Options();
    opt.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(file.getAbsolutePath(), opt);
    int imageWidth = opt.outWidth;
    int imageHeight = opt.outHeight;
    int expectedWidth = calculateTargetSize(targetWidth, targetHeight, imageWidth, imageHeight, scaleType);
    int expectedHeight = calculateTargetSize(targetHeight, targetWidth, imageHeight, imageWidth, scaleType);
    opt.inJustDecodeBounds = false;
    opt.inSampleSize = calculateInSampleSize(imageWidth, imageHeight, expectedWidth, expectedHeight);
    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opt);
    Bitmap resultBitmap = null;
    if (null != bitmap) {
      resultBitmap = Bitmap.createScaledBitmap(bitmap, expectedWidth, expectedHeight, true);
      // createScaledBitmap can return its input when the size already matches, and that bitmap
      // must not be recycled.
      if (resultBitmap != bitmap) {
        bitmap.recycle();
      }
    }
    return resultBitmap;
  }

  /**
   * Returns the expected length of side 1. The caller swaps the arguments to get side 2. FIT_XY
   * takes the target as given, CENTER_CROP covers the target, and other types fit inside it. With
   * a 4000x3000 image at 400x400 and the default CENTER_INSIDE, the result is 400x300.
   */
  private int calculateTargetSize(int targetSize1, int targetSize2, int imageSize1, int imageSize2, ImageView.ScaleType scaleType) {
    if (targetSize1 == 0 && targetSize2 == 0) {
      return imageSize1;
    }
    if (scaleType == ImageView.ScaleType.FIT_XY) {
      return targetSize1 == 0 ? imageSize1 : targetSize1;
    }
    if (targetSize1 == 0) {
      // 按照预期第二个边长和图片实际边长，计算第一个边长
      return (int) (imageSize1 * (targetSize2 * 1.0 / imageSize2));
    }
    if (targetSize2 == 0) {
      // 预期的第二个边长为0
      return targetSize1;
    }
    // 计算图片真实宽高比
    double ratio = (imageSize2 * 1.0 / imageSize1);
    if (scaleType == ImageView.ScaleType.CENTER_CROP) {
      //按照预期长宽比计算后，一边相等，另一边大于预期长度
      return targetSize1 * ratio < targetSize2 ? (int) (targetSize2 / ratio) : targetSize1;
    }
    //按照预期长宽比计算后，一边相等，另一边小于预期长度
    return targetSize1 * ratio > targetSize2 ? (int) (targetSize2 / ratio) : targetSize1;
  }

  private int calculateInSampleSize(int width, int height, int maxWidth, int maxHeight) {
    float inSampleSize = 1.0f;
    double scale = Math.min(width * 1.0 / maxWidth, height * 1.0 / maxHeight);
    // Gives the largest power of two not above the smaller ratio, so both decoded sides stay at
    // least the expected size. An image smaller than the target gets 1.
    while (inSampleSize * 2 <= scale) {
      inSampleSize *= 2;
    }
    return (int) inSampleSize;
  }

  /**
   * Shaped output is a new ARGB_8888 bitmap drawn through a clamped shader. A circle uses half the
   * shorter side as its radius, and the area outside the shape stays transparent. With no shape
   * the input is returned unchanged and nothing is cached here.
   */
  private Bitmap transform(Bitmap bitmap) {
    Bitmap output = null;
    Canvas canvas;
    if (circle) {
      output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
      final BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
      final Paint paint = new Paint();
      paint.setAntiAlias(true);
      paint.setShader(shader);
      canvas = new Canvas(output);
      canvas.drawColor(Color.TRANSPARENT);
      canvas.drawCircle( 1.0f * output.getWidth() / 2, 1.0f * output.getHeight() / 2, 1.0f * Math.min(output.getWidth(), output.getHeight()) / 2, paint);
    } else if (cornerRadius > 0) {
      output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
      final BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
      final Paint paint = new Paint();
      paint.setAntiAlias(true);
      paint.setShader(shader);
      canvas = new Canvas(output);
      canvas.drawColor(Color.TRANSPARENT);
      canvas.drawRoundRect(new RectF(0, 0, output.getWidth(), output.getHeight()), cornerRadius, cornerRadius, paint);
    } else {
      return bitmap;
    }
    // Detaches the output from the canvas before it is cached and returned.
    canvas.setBitmap(null);
    // The shaped result is what gets cached under requestKey, since cacheUntransformed skipped the
    // input.
    manager.memoryCache.put(requestKey(), output);
    // The input can be recycled because it was never put in the memory cache.
    bitmap.recycle();
    return output;
  }
}
