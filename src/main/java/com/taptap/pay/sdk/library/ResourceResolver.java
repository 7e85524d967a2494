/*
 * Resolves resource ids by name at run time in the calling context's own package, with one method
 * per resource type, each passing that type to Resources.getIdentifier. getIdentifier returns 0
 * when nothing matches, so callers have to treat 0 as not found. Each call does a name lookup
 * rather than using a constant, so repeated lookups in hot paths are best cached by the caller.
 */
package com.taptap.pay.sdk.library;

import android.content.Context;

public final class ResourceResolver {

        public static int getAnimId(Context context, String name) {
            return context.getResources().getIdentifier(name, "anim",
                context.getPackageName());
        }

        public static int getAttrId(Context context, String name) {
            return context.getResources().getIdentifier(name, "attr",
                context.getPackageName());
        }

        public static int getColorId(Context context, String name) {
            return context.getResources().getIdentifier(name, "color",
                context.getPackageName());
        }

        public static int getDimenId(Context context, String name) {
            return context.getResources().getIdentifier(name, "dimen",
                context.getPackageName());
        }

        public static int getDrawableId(Context context, String name) {
            return context.getResources().getIdentifier(name, "drawable",
                context.getPackageName());
        }

        public static int getLayoutId(Context context, String name) {
            return context.getResources().getIdentifier(name, "layout",
                context.getPackageName());
        }

        public static int getMenuId(Context context, String name) {
            return context.getResources().getIdentifier(name, "menu",
                context.getPackageName());
        }

        public static int getStringId(Context context, String name) {
            return context.getResources().getIdentifier(name, "string",
                context.getPackageName());
        }

        public static int getStyleId(Context context, String name) {
            return context.getResources().getIdentifier(name, "style",
                context.getPackageName());
        }

        /**
         * View ids use the resource type "id", not "view".
         */
        public static int getViewId(Context context, String name) {
            return context.getResources().getIdentifier(name, "id",
                context.getPackageName());
        }

        /**
         * A missing name gives id 0, and getString(0) then throws Resources.NotFoundException
         * instead of returning null.
         */
        public static String getString(Context context, String name) {
            return context.getResources().getString(getStringId(context, name));
        }

}
