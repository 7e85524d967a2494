/*
 * Holds fixed integer constants in nested holder classes, one class per kind (anim, attr, bool,
 * drawable, layout, menu, style). These are static final int literals, so they are inlined into
 * every class that reads them at compile time, and a changed value takes effect only after those
 * classes are recompiled. Unlike ResourceResolver, no lookup happens at run time.
 */
package com.taptap.pay.sdk.library;

public final class ResourceIds {

    /**
     * Private constructors here and in every nested class keep these holders from being
     * instantiated.
     */
    private ResourceIds() {
    }

    public static final class AnimIds {
        private AnimIds() {
        }

        public static final int ANIM_A = 2130837504;
        public static final int ANIM_B = 2130837505;
    }

    /**
     * Values in this group are not consecutive, so no constant can be computed from another by
     * offset.
     */
    public static final class AttrIds {
        private AttrIds() {
        }

        public static final int ATTR_A = 2130968578;
        public static final int ATTR_B = 2130968579;
        public static final int ATTR_C = 2130968580;
        public static final int ATTR_D = 2130968581;
        public static final int ATTR_E = 2130968582;
        public static final int ATTR_F = 2130968583;
        public static final int ATTR_G = 2130968584;
        public static final int ATTR_H = 2130968585;
        public static final int ATTR_I = 2130968586;
        public static final int ATTR_J = 2130968587;
        public static final int ATTR_K = 2130968588;
        public static final int ATTR_L = 2130968589;
        public static final int ATTR_M = 2130968590;
        public static final int ATTR_N = 2130968591;
        public static final int ATTR_O = 2130968593;
        public static final int ATTR_P = 2130968594;
        public static final int ATTR_Q = 2130968600;
        public static final int ATTR_R = 2130968602;
        public static final int ATTR_S = 2130968603;
        public static final int ATTR_T = 2130968604;
        public static final int ATTR_U = 2130968608;
        public static final int ATTR_V = 2130968609;
        public static final int ATTR_W = 2130968611;
        public static final int ATTR_X = 2130968613;
        public static final int ATTR_Y = 2130968614;
        public static final int ATTR_Z = 2130968618;
        public static final int ATTR_CAP_A = 2130968619;
        public static final int ATTR_CAP_B = 2130968620;
        public static final int ATTR_CAP_C = 2130968622;
        public static final int ATTR_CAP_D = 2130968623;
    }

    public static final class BoolIds {
        private BoolIds() {
        }

        public static final int BOOL_A = 2131034114;
        public static final int BOOL_B = 2131034116;
        public static final int BOOL_C = 2131034117;
        public static final int BOOL_D = 2131034118;
        public static final int BOOL_E = 2131034119;
        public static final int BOOL_F = 2131034120;
        public static final int BOOL_G = 2131034121;
    }

    public static final class DrawableIds {
        private DrawableIds() {
        }

        public static final int DRAWABLE_A = 2131165185;
        public static final int DRAWABLE_B = 2131165186;
        public static final int DRAWABLE_C = 2131165187;
        public static final int DRAWABLE_D = 2131165193;
        public static final int DRAWABLE_E = 2131165194;
        public static final int DRAWABLE_F = 2131165195;
        public static final int DRAWABLE_G = 2131165196;
        public static final int DRAWABLE_H = 2131165197;
    }

    public static final class LayoutIds {
        private LayoutIds() {
        }

        public static final int LAYOUT_A = 2130903040;
        public static final int LAYOUT_B = 2130903041;
        public static final int LAYOUT_C = 2130903042;
        public static final int LAYOUT_D = 2130903073;
        public static final int LAYOUT_E = 2130903075;
        public static final int LAYOUT_F = 2130903076;
        public static final int LAYOUT_G = 2130903078;
        public static final int LAYOUT_H = 2130903079;
        public static final int LAYOUT_I = 2130903080;
        public static final int LAYOUT_J = 2130903081;
        public static final int LAYOUT_K = 2130903082;
        public static final int LAYOUT_L = 2130903083;
        public static final int LAYOUT_M = 2130903084;
        public static final int LAYOUT_N = 2130903085;
        public static final int LAYOUT_O = 2130903086;
        public static final int LAYOUT_P = 2130903087;
        public static final int LAYOUT_Q = 2130903088;
        public static final int LAYOUT_R = 2130903089;
        public static final int LAYOUT_S = 2130903090;
        public static final int LAYOUT_T = 2130903091;
    }

    public static final class MenuIds {
        private MenuIds() {
        }

        public static final int MENU_A = 2131230725;
        public static final int MENU_B = 2131230726;
        public static final int MENU_C = 2131230727;
        public static final int MENU_D = 2131230728;
    }

    /**
     * Like the other groups, these constants are only declared here and read by callers.
     */
    public static final class StyleIds {
        private StyleIds() {
        }

        public static final int STYLE_A = 2130771968;
        public static final int STYLE_B = 2130771969;
        public static final int STYLE_C = 2130771970;
        public static final int STYLE_D = 2130771971;
        public static final int STYLE_E = 2130771972;
    }

}
