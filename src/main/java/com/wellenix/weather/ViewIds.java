/*
 * Declares forty int constants under the high half 0x7f0c in two name groups, fourteen _UPPER and
 * twenty-six plain, whose low halves together cover 0x0000 to 0x0027 exactly once each; 0x7f0c0028
 * is the first value this class does not use.
 */
package com.wellenix.weather;

public final class ViewIds
{
    /**
     * The _UPPER values are spread among the plain ones rather than forming a block: VIEW_M_UPPER
     * is lowest at 0x0002 and VIEW_H_UPPER highest at 0x0022.
     */
    public static final int VIEW_A_UPPER              = 0x7f0c0015;
    public static final int VIEW_B_UPPER              = 0x7f0c001a;
    public static final int VIEW_C_UPPER              = 0x7f0c0009;
    public static final int VIEW_D_UPPER              = 0x7f0c0012;
    public static final int VIEW_E_UPPER              = 0x7f0c000d;
    public static final int VIEW_F_UPPER              = 0x7f0c0017;
    public static final int VIEW_G_UPPER              = 0x7f0c0020;
    public static final int VIEW_H_UPPER              = 0x7f0c0022;
    public static final int VIEW_I_UPPER              = 0x7f0c0021;
    public static final int VIEW_J_UPPER              = 0x7f0c001d;
    public static final int VIEW_K_UPPER              = 0x7f0c000c;
    public static final int VIEW_L_UPPER              = 0x7f0c001c;
    public static final int VIEW_M_UPPER              = 0x7f0c0002;
    public static final int VIEW_N_UPPER              = 0x7f0c001f;

    /**
     * VIEW_P holds the bottom of the span at 0x0000, while VIEW_I, VIEW_A, VIEW_G, VIEW_T and
     * VIEW_S hold 0x0023 to 0x0027, above every _UPPER value.
     */
    public static final int VIEW_A                    = 0x7f0c0024;
    public static final int VIEW_B                    = 0x7f0c0004;
    public static final int VIEW_C                    = 0x7f0c0001;
    public static final int VIEW_D                    = 0x7f0c0018;
    public static final int VIEW_E                    = 0x7f0c0005;
    public static final int VIEW_F                    = 0x7f0c0006;
    public static final int VIEW_G                    = 0x7f0c0025;
    public static final int VIEW_H                    = 0x7f0c0008;
    public static final int VIEW_I                    = 0x7f0c0023;
    public static final int VIEW_J                    = 0x7f0c0019;
    public static final int VIEW_K                    = 0x7f0c001e;
    public static final int VIEW_L                    = 0x7f0c000a;
    public static final int VIEW_M                    = 0x7f0c0013;
    public static final int VIEW_N                    = 0x7f0c000f;
    public static final int VIEW_O                    = 0x7f0c000e;
    public static final int VIEW_P                    = 0x7f0c0000;
    public static final int VIEW_Q                    = 0x7f0c0014;
    public static final int VIEW_R                    = 0x7f0c0016;
    public static final int VIEW_S                    = 0x7f0c0027;
    public static final int VIEW_T                    = 0x7f0c0026;
    public static final int VIEW_U                    = 0x7f0c000b;
    /**
     * VIEW_V, VIEW_W, VIEW_Y and VIEW_Z take 0x0003, 0x0007, 0x0011 and 0x0010, so letter order
     * does not give value order, and Y and Z form a reversed adjacent pair.
     */
    public static final int VIEW_V                    = 0x7f0c0003;
    public static final int VIEW_W                    = 0x7f0c0007;
    public static final int VIEW_X                    = 0x7f0c001b;
    public static final int VIEW_Y                    = 0x7f0c0011;
    public static final int VIEW_Z                    = 0x7f0c0010;
};
