/*
 * Holds 24 distinct, consecutive int constants, LAYOUT_A through LAYOUT_X, with no behavior. Name
 * order does not follow numeric order: LAYOUT_X is the smallest and LAYOUT_W the largest.
 */
package com.wellenix.weather;

public final class LayoutRes {

    /**
     * As compile-time constants these are inlined where read, so a changed value reaches callers
     * only after they are recompiled.
     */
    public static final int LAYOUT_A = 2131230726;
    public static final int LAYOUT_B = 2131230725;
    public static final int LAYOUT_C = 2131230722;
    public static final int LAYOUT_D = 2131230721;
    public static final int LAYOUT_E = 2131230738;
    public static final int LAYOUT_F = 2131230737;
    public static final int LAYOUT_G = 2131230736;
    public static final int LAYOUT_H = 2131230728;
    public static final int LAYOUT_I = 2131230727;
    public static final int LAYOUT_J = 2131230734;
    public static final int LAYOUT_K = 2131230735;
    public static final int LAYOUT_L = 2131230724;
    public static final int LAYOUT_M = 2131230723;
    public static final int LAYOUT_N = 2131230732;
    public static final int LAYOUT_O = 2131230731;
    public static final int LAYOUT_P = 2131230730;
    public static final int LAYOUT_Q = 2131230729;
    public static final int LAYOUT_R = 2131230733;
    public static final int LAYOUT_S = 2131230739;
    public static final int LAYOUT_T = 2131230740;
    public static final int LAYOUT_U = 2131230741;
    public static final int LAYOUT_V = 2131230742;
    public static final int LAYOUT_W = 2131230743;
    public static final int LAYOUT_X = 2131230720;
}
