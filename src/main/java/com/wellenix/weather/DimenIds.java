/*
 * Holds a single int constant, 0x7f050000, whose low half is zero.
 */
package com.wellenix.weather;

public final class DimenIds
{
    public static final int DIMEN_A = 0x7f050000;

}
