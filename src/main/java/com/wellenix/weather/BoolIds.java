/*
 * Holds twelve int constants with the high half 0x7f0b, whose low halves together fill 0x0000 to
 * 0x000b with no gap and no repeat.
 */
package com.wellenix.weather;

public final class BoolIds
{
    public static final int BOOL_A                             = 0x7f0b0000;
    public static final int BOOL_B                             = 0x7f0b0001;
    /**
     * BOOL_C and BOOL_D take the top two values, 0x000a and 0x000b, while E through L fill 0x0002
     * to 0x0009, so declaration order is not value order.
     */
    public static final int BOOL_C                             = 0x7f0b000a;
    public static final int BOOL_D                             = 0x7f0b000b;
    public static final int BOOL_E                             = 0x7f0b0002;
    public static final int BOOL_F                             = 0x7f0b0003;
    public static final int BOOL_G                             = 0x7f0b0004;
    public static final int BOOL_H                             = 0x7f0b0005;
    public static final int BOOL_I                             = 0x7f0b0006;
    public static final int BOOL_J                             = 0x7f0b0007;
    public static final int BOOL_K                             = 0x7f0b0008;
    public static final int BOOL_L                             = 0x7f0b0009;
}
