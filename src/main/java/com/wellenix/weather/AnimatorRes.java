/*
 * Three int constants whose values fall by one from ANIMATOR_FIRST to ANIMATOR_THIRD.
 */
package com.wellenix.weather;

public final class AnimatorRes {

    public static final int ANIMATOR_FIRST = 2130771970;
    public static final int ANIMATOR_SECOND = 2130771969;
    public static final int ANIMATOR_THIRD = 2130771968;
}
