/*
 * An ImageView that asks ImageLoader, made from its own context, to load an image into it, with
 * one resource used as both the placeholder and the error image.
 */
package app.image;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that loads its image from a URL or path through ImageLoader.
 */
public class BaseImageView extends ImageView {
  private int defaultImageResId;

  public BaseImageView(Context context) {
    super(context);
  }

  public BaseImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public BaseImageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * Shown while an image loads, and when the URL is empty or fails.
   */
  public void setDefaultImageResId(int resId) {
    this.defaultImageResId = resId;
  }

  public void setImageUrl(String url) {
    // The default resource is read at this call, so setDefaultImageResId must come first for it to
    // apply to this load.
    ImageLoader.getInstance(getContext()).loadPath(url)
        .placeholderRes(defaultImageResId)
        .errorRes(defaultImageResId)
        .into(this);
  }
}
