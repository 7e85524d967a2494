/*
 * Draws the current drawable clipped to rounded corners whose radius is given in pixels and
 * defaults to 50. On every draw the drawable is rendered to a bitmap, stretched to the view size
 * inside a rounded rectangle, and drawn with the shared paint. When there is no drawable, the base
 * view draws as usual. setBitmapAlpha changes that paint, and setRadius changes the radius used
 * from the next draw on.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import app.util2.DensityUtils;

public class RoundedImageView extends BaseImageView {

  Paint paint = new Paint();
  int radius = 50;
  Rect srcRect;
  Rect dstRect;

  public RoundedImageView(Context context) {
    super(context);
  }

  /**
   * The radius is in pixels and is passed unchanged to drawRoundRect.
   */
  public RoundedImageView(Context context, int radius) {
    //调用代码时使用
    super(context);
    this.radius = radius;
  }

  public RoundedImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * Opaque drawables use RGB_565, and any other opacity uses ARGB_8888 so transparency survives.
   */
  private Bitmap toBitmap(Drawable drawable) {
    // Fall back to 28dp when the drawable has no intrinsic size
    Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : DensityUtils.dpToPx(this.getContext(), 28.0f),
            drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : DensityUtils.dpToPx(this.getContext(), 28.0f),
            drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
    Canvas canvas = new Canvas(bitmap);
    drawable.draw(canvas);
    return bitmap;
  }

  /**
   * The shader matrix stretches each axis independently to width and height, so aspect ratio is
   * not kept. For example, a 100x50 source in a 200x200 view is scaled by 2 and 4. The shape is
   * inset by borderWidth, and a stroke is drawn only when borderWidth is above 0.
   */
  private Bitmap roundCorners(Bitmap source, int width, int height, int cornerRadius, int borderWidth) {
    if (source == null) {
      return null;
    }
    // Create input bitmap using the width and height of the final image view
    int inputBitmapWidth = source.getWidth();
    int inputBitmapHeight = source.getHeight();
    Matrix matrix = new Matrix();
    matrix.setScale(1.0f * width / inputBitmapWidth, 1.0f * height / inputBitmapHeight);
    Bitmap scaledSourceBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(scaledSourceBitmap);
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

    shader.setLocalMatrix(matrix);
    paint.setShader(shader);
    RectF rect = new RectF(1.0f * borderWidth, 1.0f * borderWidth, width - borderWidth, height - borderWidth);
    canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
    if (borderWidth > 0) {
      Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      borderPaint.setColor(Color.GREEN);
      borderPaint.setStyle(Paint.Style.STROKE);
      borderPaint.setStrokeWidth(1.0f * borderWidth);
      canvas.drawRoundRect(rect, cornerRadius, cornerRadius, borderPaint);
    }
    return scaledSourceBitmap;
  }

  /**
   * A new size drops srcRect and dstRect, so the next draw computes them for it.
   */
  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    srcRect = null;
    dstRect = null;
  }

  /**
   * Both bitmaps are rebuilt on every draw. srcRect and dstRect are computed on the first draw
   * after a size change and reused afterwards.
   */
  @Override
  protected void onDraw(Canvas canvas) {
    Drawable drawable = getDrawable();
    if (drawable != null) {
      Bitmap bitmap = toBitmap(drawable);
      // The rounded bitmap is already view-sized, so srcRect and dstRect match and the final draw
      // is 1:1.
      bitmap = roundCorners(bitmap, getWidth(), getHeight(), radius, 0);
      if (srcRect == null) {
        srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
      }

      if (dstRect == null) {
        dstRect = new Rect(0, 0, getWidth(), getHeight());
      }
      canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
    } else {
      super.onDraw(canvas);
    }
  }

  /**
   * reset clears earlier paint settings before the new alpha is applied. Alpha runs from 0 to 1
   * and maps to 0 to 255, so 0.5 gives 127. postInvalidate also works off the main thread.
   */
  public void setBitmapAlpha(float alpha) {
    paint.reset();
    paint.setStyle(Paint.Style.STROKE);
    paint.setAlpha((int) (alpha * 255f));
    postInvalidate();
  }


  /**
   * The view is not invalidated here, so the new radius shows on the next draw.
   */
  public void setRadius(int radius) {
    this.radius = radius;
  }

}
