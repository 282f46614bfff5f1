/*
 * Holds 34 named int constants, eight with an _UPPER suffix and one for each letter A to Z, with
 * no methods or run-time state. The values are all distinct and form one run of consecutive
 * integers. Letter order does not follow numeric order: DIMEN_A is the smallest and DIMEN_R the
 * largest.
 */
package com.wellenix.weather;

public final class DimenRes {

    /**
     * Each field is a compile-time constant, so a class that reads it gets the number inlined and
     * must be recompiled to see a changed value. Because the values are distinct, any of them can
     * serve as case labels in one switch.
     */
    public static final int DIMEN_A_UPPER = 2131165199;
    public static final int DIMEN_B_UPPER = 2131165208;
    public static final int DIMEN_C_UPPER = 2131165209;
    public static final int DIMEN_D_UPPER = 2131165214;
    public static final int DIMEN_E_UPPER = 2131165210;
    public static final int DIMEN_F_UPPER = 2131165213;
    public static final int DIMEN_G_UPPER = 2131165212;
    public static final int DIMEN_H_UPPER = 2131165211;
    public static final int DIMEN_A = 2131165184;
    public static final int DIMEN_B = 2131165192;
    public static final int DIMEN_C = 2131165197;
    public static final int DIMEN_D = 2131165187;
    public static final int DIMEN_E = 2131165195;
    public static final int DIMEN_F = 2131165194;
    public static final int DIMEN_G = 2131165191;
    public static final int DIMEN_H = 2131165198;
    public static final int DIMEN_I = 2131165188;
    public static final int DIMEN_J = 2131165189;
    public static final int DIMEN_K = 2131165185;
    public static final int DIMEN_L = 2131165196;
    public static final int DIMEN_M = 2131165193;
    public static final int DIMEN_N = 2131165186;
    public static final int DIMEN_O = 2131165190;
    public static final int DIMEN_P = 2131165215;
    public static final int DIMEN_Q = 2131165216;
    public static final int DIMEN_R = 2131165217;
    public static final int DIMEN_S = 2131165205;
    public static final int DIMEN_T = 2131165207;
    public static final int DIMEN_U = 2131165200;
    public static final int DIMEN_V = 2131165204;
    public static final int DIMEN_W = 2131165201;
    public static final int DIMEN_X = 2131165202;
    public static final int DIMEN_Y = 2131165203;
    public static final int DIMEN_Z = 2131165206;
}
