/*
 * Window helpers that toggle the not-focusable flag and keep the system bars hidden; each returns
 * at once on a null window.
 */
package app.util2;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class WindowUtils {

  public static void exitFullScreen(Window window) {
    if (window == null) {
      return;
    }
    window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
  }

  public static void enterFullScreen(Window window) {
    if (window == null) {
      return;
    }
    // Setting FLAG_NOT_FOCUSABLE under its own mask changes only that bit; exitFullScreen clears
    // the same flag.
    window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
  }

  public static void enableImmersiveMode(Window window) {
    if (window == null) {
      return;
    }
    // At first this hides only the navigation bar. The listener below then reapplies a fuller set
    // of flags on every visibility change, so bars that reappear are hidden again.
    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
      @Override public void onSystemUiVisibilityChange(int visibility) {
        // Before KitKat, immersive sticky mode does not exist, so low-profile mode is used in its
        // place.
        int uiOptions =
            Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE
                : View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        window.getDecorView().setSystemUiVisibility(uiOptions);
      }
    });
  }
}
