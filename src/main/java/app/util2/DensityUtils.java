/*
 * Converts density-independent sizes to pixels, reports the display's short and long sides, and
 * looks up the app's own drawables and strings by name in its package. Each Context overload reads
 * the current metrics or resources from that context, so results follow configuration changes. The
 * float-density overloads let callers that already hold a density skip the context.
 */
package app.util2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

/**
 * Sizes in pixels, screen sizes, and the app's resources looked up by name.
 */
public class DensityUtils {

  public static int dpToPx(float density, float dp) {
    // Rounds to the nearest pixel instead of truncating: with density 2.75, 3dp gives 8.25 and so
    // 8, while 5dp gives 13.75 and so 14.
    return Math.round(dp * density);
  }

  public static int dpToPx(Context context, float dp) {
    return dpToPx(context.getResources().getDisplayMetrics().density, dp);
  }

  /**
   * dp and dp2px are aliases of dpToPx(density, dp) and return the same value.
   */
  public static int dp(float density, float dp) {
    return dpToPx(density, dp);
  }

  public static int dp2px(float density, float dp) {
    return dpToPx(density, dp);
  }

  /**
   * The display's short side, in either orientation.
   */
  public static int getScreenWidth(Context context) {
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    // Taking the minimum makes the result independent of rotation: a 1080x2400 display gives 1080
    // in portrait and in landscape.
    return Math.min(metrics.widthPixels, metrics.heightPixels);
  }

  /**
   * The display's long side, in either orientation.
   */
  public static int getScreenHeight(Context context) {
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    return Math.max(metrics.widthPixels, metrics.heightPixels);
  }

  /**
   * 0 when the app has no drawable of that name.
   */
  public static int getDrawableId(Context context, String name) {
    return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
  }

  public static int getDrawableRes(Context context, String name) {
    return getDrawableId(context, name);
  }

  /**
   * "" when the app has no string of that name.
   */
  public static String getString(Context context, String name) {
    int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
    // getIdentifier returns 0 for a name with no resource, and getString would throw
    // Resources.NotFoundException for id 0, so the id is checked first.
    return id == 0 ? "" : context.getString(id);
  }

  public static String getStringByName(Context context, String name) {
    return getString(context, name);
  }

  public static String getStringResource(Context context, String name) {
    return getString(context, name);
  }

  public static String getAppName(Context context) {
    // loadLabel returns a CharSequence, which String.valueOf flattens to plain text.
    return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
  }

  /**
   * The app's icon.
   */
  public static Drawable getDefaultDrawable(Context context) {
    return context.getApplicationInfo().loadIcon(context.getPackageManager());
  }
}
