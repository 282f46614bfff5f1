/*
 * Declares forty-two int constants under the high half 0x7f02 in two name groups whose low halves
 * together run from 0x0000 to 0x0029 with no gap and no repeat. The plain-lettered group takes the
 * lower values and the _UPPER group continues straight after it, so each group is one contiguous
 * run in declaration order.
 */
package com.wellenix.weather;

public final class DrawableIds
{
    /**
     * The sixteen _UPPER constants step through 0x001a to 0x0029 from A to P, so a value is 0x001a
     * plus the letter's zero-based position, e.g. DRAWABLE_D_UPPER is 0x001a + 3 = 0x001d.
     */
    public static final int DRAWABLE_A_UPPER          = 0x7f02001a;
    public static final int DRAWABLE_B_UPPER          = 0x7f02001b;
    public static final int DRAWABLE_C_UPPER          = 0x7f02001c;
    public static final int DRAWABLE_D_UPPER          = 0x7f02001d;
    public static final int DRAWABLE_E_UPPER          = 0x7f02001e;
    public static final int DRAWABLE_F_UPPER          = 0x7f02001f;
    public static final int DRAWABLE_G_UPPER          = 0x7f020020;
    public static final int DRAWABLE_H_UPPER          = 0x7f020021;
    public static final int DRAWABLE_I_UPPER          = 0x7f020022;
    public static final int DRAWABLE_J_UPPER          = 0x7f020023;
    public static final int DRAWABLE_K_UPPER          = 0x7f020024;
    public static final int DRAWABLE_L_UPPER          = 0x7f020025;
    public static final int DRAWABLE_M_UPPER          = 0x7f020026;
    public static final int DRAWABLE_N_UPPER          = 0x7f020027;
    public static final int DRAWABLE_O_UPPER          = 0x7f020028;
    public static final int DRAWABLE_P_UPPER          = 0x7f020029;

    /**
     * The twenty-six plain constants map A to Z onto 0x0000 to 0x0019, each value being the
     * letter's zero-based position; DRAWABLE_Z at 0x0019 is followed directly by DRAWABLE_A_UPPER
     * at 0x001a.
     */
    public static final int DRAWABLE_A                = 0x7f020000;
    public static final int DRAWABLE_B                = 0x7f020001;
    public static final int DRAWABLE_C                = 0x7f020002;
    public static final int DRAWABLE_D                = 0x7f020003;
    public static final int DRAWABLE_E                = 0x7f020004;
    public static final int DRAWABLE_F                = 0x7f020005;
    public static final int DRAWABLE_G                = 0x7f020006;
    public static final int DRAWABLE_H                = 0x7f020007;
    public static final int DRAWABLE_I                = 0x7f020008;
    public static final int DRAWABLE_J                = 0x7f020009;
    public static final int DRAWABLE_K                = 0x7f02000a;
    public static final int DRAWABLE_L                = 0x7f02000b;
    public static final int DRAWABLE_M                = 0x7f02000c;
    public static final int DRAWABLE_N                = 0x7f02000d;
    public static final int DRAWABLE_O                = 0x7f02000e;
    public static final int DRAWABLE_P                = 0x7f02000f;
    public static final int DRAWABLE_Q                = 0x7f020010;
    public static final int DRAWABLE_R                = 0x7f020011;
    public static final int DRAWABLE_S                = 0x7f020012;
    public static final int DRAWABLE_T                = 0x7f020013;
    public static final int DRAWABLE_U                = 0x7f020014;
    public static final int DRAWABLE_V                = 0x7f020015;
    public static final int DRAWABLE_W                = 0x7f020016;
    public static final int DRAWABLE_X                = 0x7f020017;
    public static final int DRAWABLE_Y                = 0x7f020018;
    /**
     * The highest value across both groups is 0x7f020029, so 0x7f02002a is the next one this class
     * leaves unused.
     */
    public static final int DRAWABLE_Z                = 0x7f020019;
}
