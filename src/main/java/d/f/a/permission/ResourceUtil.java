/*
 * Looks up layout, style and view ids by name in the context's own package, without generated R
 * references; getIdentifier returns 0 when a name is not found.
 */
package d.f.a.permission;

import android.content.Context;

public class ResourceUtil {
    public static int getLayoutId(Context context, String layoutName) {
        return context.getResources().getIdentifier(layoutName, "layout", context.getPackageName());
    }

    public static int getStyleId(Context context, String styleName) {
        return context.getResources().getIdentifier(styleName, "style", context.getPackageName());
    }

    public static int getViewId(Context context, String viewName) {
        return context.getResources().getIdentifier(viewName, "id", context.getPackageName());
    }
}
