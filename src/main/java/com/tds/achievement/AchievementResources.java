/*
 * Groups integer resource identifiers into nested holder classes, one per resource kind:
 * attributes, colors, drawables, layouts, mipmaps and styles. Nothing here is computed, and every
 * field is a compile-time constant. Code that reads a field gets its value copied into its own
 * class file at compile time, so a value changed here only takes effect in those users after they
 * are recompiled. The outer class and each holder are final with private constructors, so they
 * serve only as namespaces.
 */
package com.tds.achievement;

public final class AchievementResources {
    private AchievementResources() {}

    /**
     * Five attribute ids, consecutive from 0x7f010000 to 0x7f010004. Within each holder all values
     * share the same upper 16 bits, and that prefix differs from holder to holder, so a value
     * copied into the wrong holder stands out by its prefix.
     */
    public static final class AttrIds {

        public static final int attrRes1 = 0x7f010000;
        public static final int attrRes2 = 0x7f010001;
        public static final int attrRes3 = 0x7f010002;
        public static final int attrRes4 = 0x7f010003;
        public static final int attrRes5 = 0x7f010004;

        private AttrIds() {}
    }

    /**
     * The six color ids run without gaps from 0x7f050004 to 0x7f050009.
     */
    public static final class ColorIds {
        public static final int colorRes1 = 0x7f050004;
        public static final int colorRes2 = 0x7f050005;
        public static final int colorRes3 = 0x7f050006;
        public static final int colorRes4 = 0x7f050007;

        public static final int colorRes5 = 0x7f050008;
        public static final int colorRes6 = 0x7f050009;

        private ColorIds() {}
    }

    /**
     * The thirteen drawable ids are consecutive, 0x7f07000e through 0x7f07001a, and the number in
     * each name rises with its value.
     */
    public static final class DrawableIds {

        public static final int drawableRes1 = 0x7f07000e;
        public static final int drawableRes2 = 0x7f07000f;
        public static final int drawableRes3 = 0x7f070010;
        public static final int drawableRes4 = 0x7f070011;
        public static final int drawableRes5 = 0x7f070012;
        public static final int drawableRes6 = 0x7f070013;
        public static final int drawableRes7 = 0x7f070014;
        public static final int drawableRes8 = 0x7f070015;
        public static final int drawableRes9 = 0x7f070016;
        public static final int drawableRes10 = 0x7f070017;
        public static final int drawableRes11 = 0x7f070018;
        public static final int drawableRes12 = 0x7f070019;
        public static final int drawableRes13 = 0x7f07001a;

        private DrawableIds() {}
    }

    /**
     * Layout ids do not follow the name numbering. layoutRes1 and layoutRes2 are 0x7f03001f and
     * 0x7f030020, layoutRes3 to layoutRes16 jump to 0x7f030026 through 0x7f030033, and layoutRes17
     * onward starts lower again. A higher suffix therefore does not mean a higher id, and
     * 0x7f030021 to 0x7f030025 do not appear.
     */
    public static final class LayoutIds {
        public static final int layoutRes1 = 0x7f03001f;
        public static final int layoutRes2 = 0x7f030020;
        public static final int layoutRes3 = 0x7f030026;

        public static final int layoutRes4 = 0x7f030027;

        public static final int layoutRes5 = 0x7f030028;

        public static final int layoutRes6 = 0x7f030029;

        public static final int layoutRes7 = 0x7f03002a;

        public static final int layoutRes8 = 0x7f03002b;

        public static final int layoutRes9 = 0x7f03002c;

        public static final int layoutRes10 = 0x7f03002d;

        public static final int layoutRes11 = 0x7f03002e;

        public static final int layoutRes12 = 0x7f03002f;

        public static final int layoutRes13 = 0x7f030030;

        public static final int layoutRes14 = 0x7f030031;

        public static final int layoutRes15 = 0x7f030032;

        public static final int layoutRes16 = 0x7f030033;

        /**
         * From here to layoutRes42 the values climb by one from 0x7f030005 to 0x7f03001e, ending
         * just below layoutRes1.
         */
        public static final int layoutRes17 = 0x7f030005;

        public static final int layoutRes18 = 0x7f030006;

        public static final int layoutRes19 = 0x7f030007;

        public static final int layoutRes20 = 0x7f030008;

        public static final int layoutRes21 = 0x7f030009;

        public static final int layoutRes22 = 0x7f03000a;

        public static final int layoutRes23 = 0x7f03000b;

        public static final int layoutRes24 = 0x7f03000c;

        public static final int layoutRes25 = 0x7f03000d;

        public static final int layoutRes26 = 0x7f03000e;

        public static final int layoutRes27 = 0x7f03000f;

        public static final int layoutRes28 = 0x7f030010;

        public static final int layoutRes29 = 0x7f030011;

        public static final int layoutRes30 = 0x7f030012;

        public static final int layoutRes31 = 0x7f030013;

        public static final int layoutRes32 = 0x7f030014;

        public static final int layoutRes33 = 0x7f030015;

        public static final int layoutRes34 = 0x7f030016;

        public static final int layoutRes35 = 0x7f030017;

        public static final int layoutRes36 = 0x7f030018;

        public static final int layoutRes37 = 0x7f030019;

        public static final int layoutRes38 = 0x7f03001a;

        public static final int layoutRes39 = 0x7f03001b;

        public static final int layoutRes40 = 0x7f03001c;

        public static final int layoutRes41 = 0x7f03001d;

        public static final int layoutRes42 = 0x7f03001e;

        private LayoutIds() {}
    }

    /**
     * Four consecutive mipmap ids, 0x7f080005 to 0x7f080008.
     */
    public static final class MipmapIds {

        public static final int mipmapRes1 = 0x7f080005;
        public static final int mipmapRes2 = 0x7f080006;
        public static final int mipmapRes3 = 0x7f080007;
        public static final int mipmapRes4 = 0x7f080008;

        private MipmapIds() {}
    }

    /**
     * Style ids rise with the suffix but skip values. For example, styleRes1 is 0x7f04000f and
     * styleRes2 is 0x7f040011, so no id can be derived from its neighbor.
     */
    public static final class StyleIds {
        public static final int styleRes1 = 0x7f04000f;
        public static final int styleRes2 = 0x7f040011;
        public static final int styleRes3 = 0x7f040012;

        public static final int styleRes4 = 0x7f040018;

        public static final int styleRes5 = 0x7f04001a;

        public static final int styleRes6 = 0x7f04001b;

        public static final int styleRes7 = 0x7f04001c;

        public static final int styleRes8 = 0x7f040020;

        public static final int styleRes9 = 0x7f040021;

        public static final int styleRes10 = 0x7f040023;

        public static final int styleRes11 = 0x7f040025;

        public static final int styleRes12 = 0x7f040026;

        public static final int styleRes13 = 0x7f04002a;

        public static final int styleRes14 = 0x7f04002b;

        public static final int styleRes15 = 0x7f04002c;

        public static final int styleRes16 = 0x7f04002e;

        public static final int styleRes17 = 0x7f04002f;

        private StyleIds() {}
    }
}
