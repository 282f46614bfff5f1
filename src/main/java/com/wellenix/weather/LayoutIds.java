/*
 * Declares fifteen int constants, LAYOUT_A to LAYOUT_O, under the high half 0x7f03, with low
 * halves 0x0000 to 0x000e in declaration order.
 */
package com.wellenix.weather;

public final class LayoutIds
{
    /**
     * Each value is 0x7f030000 plus the letter's zero-based position, e.g. LAYOUT_K is 0x7f030000
     * + 10 = 0x7f03000a; the next unused value is 0x7f03000f.
     */
    public static final int LAYOUT_A                           = 0x7f030000;
    public static final int LAYOUT_B                           = 0x7f030001;
    public static final int LAYOUT_C                           = 0x7f030002;
    public static final int LAYOUT_D                           = 0x7f030003;
    public static final int LAYOUT_E                           = 0x7f030004;
    public static final int LAYOUT_F                           = 0x7f030005;
    public static final int LAYOUT_G                           = 0x7f030006;
    public static final int LAYOUT_H                           = 0x7f030007;
    public static final int LAYOUT_I                           = 0x7f030008;
    public static final int LAYOUT_J                           = 0x7f030009;
    public static final int LAYOUT_K                           = 0x7f03000a;
    public static final int LAYOUT_L                           = 0x7f03000b;
    public static final int LAYOUT_M                           = 0x7f03000c;
    public static final int LAYOUT_N                           = 0x7f03000d;
    public static final int LAYOUT_O                           = 0x7f03000e;
}
