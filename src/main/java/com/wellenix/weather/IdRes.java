/*
 * Holds 34 named int constants, eight with an _UPPER suffix and one for each letter A to Z, and no
 * behavior. The values are all distinct and consecutive, but letter order does not match numeric
 * order: ID_R is the smallest and ID_B_UPPER the largest.
 */
package com.wellenix.weather;

public final class IdRes {

    /**
     * These are compile-time constants that are inlined into the classes that read them, so
     * changing a value means recompiling those classes.
     */
    public static final int ID_A_UPPER = 2131361823;
    public static final int ID_B_UPPER = 2131361825;
    public static final int ID_C_UPPER = 2131361804;
    public static final int ID_D_UPPER = 2131361797;
    public static final int ID_E_UPPER = 2131361805;
    public static final int ID_F_UPPER = 2131361798;
    public static final int ID_G_UPPER = 2131361802;
    public static final int ID_H_UPPER = 2131361795;
    public static final int ID_A = 2131361822;
    public static final int ID_B = 2131361815;
    public static final int ID_C = 2131361808;
    public static final int ID_D = 2131361821;
    public static final int ID_E = 2131361818;
    public static final int ID_F = 2131361819;
    public static final int ID_G = 2131361820;
    public static final int ID_H = 2131361816;
    public static final int ID_I = 2131361810;
    public static final int ID_J = 2131361811;
    public static final int ID_K = 2131361809;
    public static final int ID_L = 2131361817;
    public static final int ID_M = 2131361807;
    public static final int ID_N = 2131361812;
    public static final int ID_O = 2131361813;
    public static final int ID_P = 2131361814;
    public static final int ID_Q = 2131361799;
    public static final int ID_R = 2131361792;
    public static final int ID_S = 2131361803;
    public static final int ID_T = 2131361796;
    public static final int ID_U = 2131361800;
    public static final int ID_V = 2131361801;
    public static final int ID_W = 2131361793;
    public static final int ID_X = 2131361794;
    public static final int ID_Y = 2131361806;
    public static final int ID_Z = 2131361824;
}
